/*
 * Lists the goods of an order so that each one can be rated thumbs-up or thumbs-down and given a
 * text comment, or shows saved ratings read-only. The evaluated flag picks the mode for every row
 * at once. Read-only rows show the level and content from each Cart's CodVo. Editable rows write
 * the user's choice and typed text back into the Cart objects themselves. getEvaluateData later
 * reads those same Carts to build the submission, so the rows and the result share state only
 * through the carts list.
 */
package com.zenbetec.maixiaopu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zenbetec.maixiaopu.R;
import com.zenbetec.maixiaopu.fragment.EvaluateFragment;
import com.zenbetec.maixiaopu.model.bean.Cart;
import com.zenbetec.maixiaopu.model.bean.CodVo;
import com.zenbetec.maixiaopu.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class EvaluateAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<Cart> carts;
    private EvaluateFragment fragment;
    /**
     * Switches every row between read-only and editable; setEvaluated rebinds all rows after
     * changing it.
     */
    private boolean evaluated;

    public void setEvaluated(boolean evaluated) {
        this.evaluated = evaluated;
        notifyDataSetChanged();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_great)
        RadioButton mTvGreat;

        @BindView(R.id.iv_zan)
        ImageButton mIvZan;

        @BindView(R.id.tv_negative)
        RadioButton mTvNegative;

        @BindView(R.id.iv_not_zan)
        ImageButton mIvNotZan;

        @BindView(R.id.rg_evaluate)
        LinearLayout mRgEvaluate;

        @BindView(R.id.et_evaluate)
        EditText mEtEvaluate;

        @BindView(R.id.tv_good_name)
        TextView mTvGoodName;

        @BindView(R.id.tv_evaluate)
        TextView mTvEvaluate;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public EvaluateAdapter(Context context, EvaluateFragment fragment, List<Cart> carts, boolean evaluated) {
        this.context = context;
        this.carts = carts;
        this.fragment = fragment;
        this.evaluated = evaluated;
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        final View itemView = LayoutInflater.from(context).inflate(R.layout.item_evaluate, parent, false);
        return new ViewHolder(itemView);
    }

    public void bindViewHolder(final ViewHolder holder, final int position) {

        // Both rating buttons are disabled in read-only mode, so a click cannot change a saved
        // rating.
        holder.mTvGreat.setEnabled(!evaluated);
        holder.mTvNegative.setEnabled(!evaluated);
        holder.mTvGoodName.setText(carts.get(position).getGoodsName());
        if (evaluated) {
            bindEvaluatedItem(holder, position);
        } else {
            bindEditableItem(holder, position);
        }
    }

    private void bindEvaluatedItem(final ViewHolder holder, final int position) {
        String content = carts.get(position).getCodeVo().getContent();
        holder.mTvEvaluate.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        holder.mEtEvaluate.setVisibility(View.GONE);
        holder.mTvEvaluate.setText(content);
        // Level 1 shows the thumbs-up icon and level 0 the thumbs-down icon; null clears both
        // icons and hides both comment views.
        Integer level = carts.get(position).getCodeVo().getLevel();
        if (level == null) {
            resetState(holder);
        } else if (level == 1) {
            setZanState(holder, true, true);
        } else if (level == 0) {
            setZanState(holder, false, true);
        }
    }

    private void bindEditableItem(final ViewHolder holder, final int position) {
        final Cart cart = carts.get(position);
        // A null zan means the user has not chosen yet. Both buttons then start unchecked, and the
        // comment box stays hidden until a choice is made.
        Boolean zan = cart.getZan();
        if (zan != null) {
            setZanState(holder, zan, false);
        } else {
            resetState(holder);
        }

        holder.mTvGreat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setZanState(holder, true, false);
                // Stored on the Cart rather than the holder, so the choice survives row recycling
                // and reaches getEvaluateData.
                cart.setZan(true);
            }
        });
        holder.mTvNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setZanState(holder, false, false);
                cart.setZan(false);
            }
        });

        FormatUtils.showKeyboard(holder.mEtEvaluate);
        // A recycled row drops the watcher of the item it showed before and shows this item's text.
        if (holder.mEtEvaluate.getTag() instanceof TextWatcher) {
            holder.mEtEvaluate.removeTextChangedListener((TextWatcher) holder.mEtEvaluate.getTag());
        }
        // The text is set before the new watcher is attached, so loading a cart's text does not
        // write it back into any cart.
        holder.mEtEvaluate.setText(cart.getContent());
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Writes into the cart at the position this row was bound for.
                carts.get(position).setContent(s.toString());
            }
        };
        holder.mEtEvaluate.addTextChangedListener(watcher);
        // The tag keeps the watcher, so the next bind of this row can remove it.
        holder.mEtEvaluate.setTag(watcher);

    }

    /**
     * The evaluated parameter here is the display mode, not the field: true shows the saved
     * comment text, and false shows the edit box.
     */
    private void setZanState(ViewHolder holder, boolean zan, boolean evaluated) {
        holder.mIvZan.setVisibility(zan ? View.VISIBLE : View.GONE);
        holder.mIvNotZan.setVisibility(zan ? View.GONE : View.VISIBLE);
        holder.mTvGreat.setChecked(zan);
        holder.mTvNegative.setChecked(!zan);
        holder.mEtEvaluate.setVisibility(evaluated ? View.GONE : View.VISIBLE);
        holder.mTvEvaluate.setVisibility(evaluated ? View.VISIBLE : View.GONE);
    }

    /**
     * Used for rows with no rating: both icons and both comment views are hidden.
     */
    private void resetState(ViewHolder holder) {
        holder.mIvZan.setVisibility(View.GONE);
        holder.mIvNotZan.setVisibility(View.GONE);
        holder.mTvGreat.setChecked(false);
        holder.mTvNegative.setChecked(false);
        holder.mEtEvaluate.setVisibility(View.GONE);
        holder.mTvEvaluate.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return carts == null ? 0 : carts.size();
    }

    /**
     * Builds one CodVo for each cart that has a rating and a comment of at least four characters;
     * all other carts are skipped. Level is 1 for thumbs-up and 0 for thumbs-down, and the content
     * gets a trailing space. For example, zan true with "nice" gives level 1 and content "nice ",
     * while a comment of "ok" is left out.
     */
    public CodVo[] getEvaluateData() {
        List<CodVo> list = new ArrayList<>();
        for (int i = 0; i < carts.size(); i++) {
            CodVo codVo = new CodVo();
            Cart cart = carts.get(i);
            int detailId = cart.getDetailId();
            Boolean zan = cart.getZan();
            if (zan != null) {
                int level = zan ? 1 : 0;
                String content = cart.getContent();
                if(TextUtils.isEmpty(content) || content.length()<4){
                    continue;
                }
                codVo.setContent(content + " ");
                codVo.setLevel(level);
                codVo.setDetailId(detailId);
                list.add(codVo);
            }
        }

        // Copies the list into an array sized to the number of kept entries, which is zero when no
        // cart qualifies.
        CodVo[] codVos = new CodVo[list.size()];
        for (int i = 0; i < list.size(); i++) {
            codVos[i] = list.get(i);
        }

        return codVos;
    }

}
