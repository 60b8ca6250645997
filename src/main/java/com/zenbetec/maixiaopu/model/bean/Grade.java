/*
 * Models one membership level: id, code, name, picture, sequence number, the growth value needed
 * to reach it, member type, a yn flag and its privileges as Right objects. generateData fills it
 * from an org.json object in a fixed order. Every read uses a getX call that throws JSONException
 * on a missing or mistyped key, so parsing stops at the first such key. The catch prints the trace
 * and returns the fields set so far.
 */
package com.zenbetec.maixiaopu.model.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Grade {

    private Integer id;
    private  String levelCode ;
    private  String levelName ;
    private  String levelPic ;
    private  int sn ;

    /**
     * Compared as a plain int; nothing here orders levels by it or by sn.
     */
    private  int endValue ;//growth 用户达标值

    private  String memType ; //会员性质
    private  String yn ;

    /**
     * Set only by generateData or setMemberPrivilege; until then it is null, not an empty list.
     */
    private List<Right> memberPrivilege ;
    private  boolean isHasRight ;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getLevelCode() {
        return levelCode;
    }

    public void setLevelCode(String levelCode) {
        this.levelCode = levelCode;
    }

    public String getLevelName() {
        return levelName;
    }

    public void setLevelName(String levelName) {
        this.levelName = levelName;
    }

    public String getLevelPic() {
        return levelPic;
    }

    public void setLevelPic(String levelPic) {
        this.levelPic = levelPic;
    }

    public int getSn() {
        return sn;
    }

    public void setSn(int sn) {
        this.sn = sn;
    }

    public int getEndValue() {
        return endValue;
    }

    public void setEndValue(int endValue) {
        this.endValue = endValue;
    }

    public String getMemType() {
        return memType;
    }

    public void setMemType(String memType) {
        this.memType = memType;
    }

    public String getYn() {
        return yn;
    }

    public void setYn(String yn) {
        this.yn = yn;
    }

    public List<Right> getMemberPrivilege() {
        return memberPrivilege;
    }

    public void setMemberPrivilege(List<Right> memberPrivilege) {
        this.memberPrivilege = memberPrivilege;
    }

    public boolean isHasRight() {
        return isHasRight;
    }

    public void setHasRight(boolean hasRight) {
        isHasRight = hasRight;
    }

    /**
     * Omits isHasRight, so two Grades that differ only in that flag print the same.
     */
    @Override
    public String toString() {
        return "Grade{" +
                "id=" + id +
                ", levelCode='" + levelCode + '\'' +
                ", levelName='" + levelName + '\'' +
                ", levelPic='" + levelPic + '\'' +
                ", sn=" + sn +
                ", endValue=" + endValue +
                ", memType='" + memType + '\'' +
                ", yn='" + yn + '\'' +
                ", memberPrivilege=" + memberPrivilege +
                '}';
    }

    /**
     * A null jsonObject throws NullPointerException, which the JSONException catch does not
     * handle. levelPic, sn and isHasRight are never read here and keep their defaults.
     */
    public static Grade generateData(JSONObject jsonObject){
        Grade  grade = new Grade();
        try {
            // getInt returns an int that is boxed into the Integer id, so once this line succeeds
            // the id is never null.
            grade.setId(jsonObject.getInt("id"));
            grade.setLevelName(jsonObject.getString("levelName"));
            grade.setEndValue(jsonObject.getInt("endValue"));

            grade.setLevelCode(jsonObject.getString("levelCode"));
            grade.setMemType(jsonObject.getString("memType"));
            grade.setYn(jsonObject.getString("yn"));

            // Privileges sit one level down, in the privilegeDetList array inside memberPrivilege;
            // each element goes to Right.generateData in turn, so the list keeps the array's
            // order.
            JSONObject object  = jsonObject.getJSONObject("memberPrivilege");
            if(object != null){
                JSONArray array = object.getJSONArray("privilegeDetList");
                List<Right>  rightList = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    rightList.add(Right.generateData(array.getJSONObject(i)));
                }
                grade.setMemberPrivilege(rightList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return grade;
    }
}
