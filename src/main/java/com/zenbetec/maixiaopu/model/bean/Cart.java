/*
 * Models one shopping-cart line: a product code and count, several prices, an embedded Good, a
 * selection flag, promotion data and a nested list of Cart entries for bundled offers. Apart from
 * the accessors, the only logic is the static getShoppingCartResult. It folds a list of entries
 * into totals from each entry's processed price and promptPrice, times its count. The class is
 * Serializable, so every object it holds in a field must be serializable as well for serialization
 * to succeed.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.io.Serializable;
import java.util.List;

public class Cart implements Serializable{
    /**
     * Integer codes for promotionType; this class only declares them and never checks that field
     * against them.
     */
    public static final int PROP_TYPE_N = 7; // N元特价
    public static final int PROP_TYPE_GROUP = 9; // 搭配特价，A套餐

    private String goodCode; // 商品编号
    private int num; // 商品数量
    private double originalPrice; // 商品原价 售价
    private double discountPrice; // 折扣价 会员价
    private double promptPrice; // 多少折
    private String goodsGBK;

    /*-- 商品相关信息 --------------------------------------------------------*/
    private Good goods;

    /*--- 选中状态 ---------------------------------------------------------*/
    private boolean iselected;
    /*------ 活动相关信息 ---------------------------------------------------------*/
    private String promotionCode;//活动编号
    private String promotionName;//活动名称
    private Integer promotionType;//活动类型 7n元任选   9A套搭配
    private String promotionAlias;//活动别名

    /**
     * Entries of a bundled offer, typed as Cart itself; getShoppingCartResult never descends into
     * this list, so only top-level entries count in its totals.
     */
    private List<Cart> goodsList; // 套搭的商品列表

    /**
     * 处理后的数据
     */
    private double price;
    private String imagePath;
    private String goodsName;
    /**
     * A separate field from goodCode above; this class never syncs the two, so setting one leaves
     * the other unchanged.
     */
    private String goodsCode;


    private  int dayDistribution ;
    private  int detailId ;
    /**
     * Reachable through both getCodeVo/setCodeVo and getCodVo/setCodVo; both pairs read and write
     * this same field.
     */
    private CodVo codVo ;

    /**
     * Boxed Boolean with no default, so getZan returns null until setZan is called.
     */
    private Boolean isZan ;
    private String content ;

    public String getGoodCode() {
        return goodCode;
    }
    public void setGoodCode(String goodCode) {
        this.goodCode = goodCode;
    }
    public int getNum() {
        return num;
    }
    public void setNum(int num) {
        this.num = num;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getGoodsGBK() {
        return goodsGBK;
    }
    public void setGoodsGBK(String goodsGBK) {
        this.goodsGBK = goodsGBK;
    }
    public double getOriginalPrice() {
        return originalPrice;
    }
    public void setOriginalPrice(double originalPrice) {
        this.originalPrice = originalPrice;
    }
    public double getDiscountPrice() {
        return discountPrice;
    }
    public void setDiscountPrice(double discountPrice) {
        this.discountPrice = discountPrice;
    }
    public String getImagePath() {
        return imagePath;
    }


    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getGoodsCode() {
        return goodsCode;
    }

    public void setGoodsCode(String goodsCode) {
        this.goodsCode = goodsCode;
    }

    public int getDayDistribution() {
        return dayDistribution;
    }

    public void setDayDistribution(int dayDistribution) {
        this.dayDistribution = dayDistribution;
    }

    public int getDetailId() {
        return detailId;
    }

    public void setDetailId(int detailId) {
        this.detailId = detailId;
    }
    public CodVo getCodeVo() {
        return codVo;
    }

    public void setCodeVo(CodVo codVo) {
        this.codVo = codVo;
    }

    public double getPromptPrice() {
        return promptPrice;
    }

    public void setPromptPrice(double promptPrice) {
        this.promptPrice = promptPrice;
    }

    public Boolean getZan() {
        return isZan;
    }

    public void setZan(Boolean zan) {
        isZan = zan;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public Good getGoods() {
        return goods;
    }
    public void setGoods(Good goods) {
        this.goods = goods;
    }

    /**
     * Getter for iselected that follows neither the isX nor the getX bean pattern, unlike its
     * setter setIselected.
     */
    public boolean iselected() {
        return iselected;
    }
    public void setIselected(boolean iselected) {
        this.iselected = iselected;
    }

    public CodVo getCodVo() {
        return codVo;
    }
    public void setCodVo(CodVo codVo) {
        this.codVo = codVo;
    }

    public String getPromotionCode() {
        return promotionCode;
    }
    public void setPromotionCode(String promotionCode) {
        this.promotionCode = promotionCode;
    }
    public String getPromotionName() {
        return promotionName;
    }
    public void setPromotionName(String promotionName) {
        this.promotionName = promotionName;
    }
    public Integer getPromotionType() {
        return promotionType;
    }
    public void setPromotionType(Integer promotionType) {
        this.promotionType = promotionType;
    }
    public String getPromotionAlias() {
        return promotionAlias;
    }
    public void setPromotionAlias(String promotionAlias) {
        this.promotionAlias = promotionAlias;
    }
    public List<Cart> getGoodsList() {
        return goodsList;
    }
    public void setGoodsList(List<Cart> goodsList) {
        this.goodsList = goodsList;
    }


    /**
     * 汇总购物车：[0] 优惠总额，[1] 总价，[2] 商品总数
     */
    public static double[] getShoppingCartResult(List<Cart> list) {
        // Sums over every entry: the count, price times count and promptPrice times count. Entries
        // (price 5.0, promptPrice 1.0, num 2) and (price 3.0, promptPrice 0, num 1) give [2.0,
        // 13.0, 3.0]. An empty list gives all zeros, and a null list throws NullPointerException
        // at the loop.
        double promptPrice = 0; // 会员优惠节省的总价，
        double price = 0; // 本来总价
        int buyCount = 0;
        for (Cart cartBean : list) {
            int num = cartBean.getNum();
            buyCount += num;
            // Uses the processed price field, not originalPrice or discountPrice, so an entry
            // whose price was never set adds 0 here.
            price += cartBean.getPrice() * num;
            promptPrice += cartBean.getPromptPrice() * num;
        }

        double[] result = new double[3];
        result[0] = promptPrice;
        result[1] = price;
        // The item count is widened to a double so it fits the same array; readers must cast it
        // back to an int.
        result[2] = buyCount;
        return result;
    }

    @Override
    public String toString() {
        // Embeds goods and the nested goodsList through their own toString, so a bundle prints
        // every inner entry in full.
        return "Cart{" +
                "goodCode='" + goodCode + '\'' +
                ", num=" + num +
                ", originalPrice=" + originalPrice +
                ", discountPrice=" + discountPrice +
                ", promptPrice=" + promptPrice +
                ", goodsGBK='" + goodsGBK + '\'' +
                ", goods=" + goods +
                ", iselected=" + iselected +
                ", promotionCode='" + promotionCode + '\'' +
                ", promotionName='" + promotionName + '\'' +
                ", promotionType=" + promotionType +
                ", promotionAlias='" + promotionAlias + '\'' +
                ", goodsList=" + goodsList +
                ", price=" + price +
                ", imagePath='" + imagePath + '\'' +
                ", goodsName='" + goodsName + '\'' +
                ", goodsCode='" + goodsCode + '\'' +
                ", dayDistribution=" + dayDistribution +
                ", detailId=" + detailId +
                ", codVo=" + codVo +
                ", isZan=" + isZan +
                ", content='" + content + '\'' +
                '}';
    }
}
