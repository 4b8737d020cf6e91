/*
 * Footer that shows a one-line tip whose trailing part is a blue, non-underlined link opening the
 * group market web page. Every constructor runs init, so the tip is built however the view is
 * created. inflate with attachToRoot true returns this layout itself, so hide and show change the
 * visibility of the whole footer.
 */
package com.elnoren.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;
import com.elnoren.study.account.AccountManager;

/**
 * 小组广场提示的footer。
 */
public class GroupMarketFooter extends LinearLayout {


    private View footerView;
    private TextView tipView;

    public GroupMarketFooter(Context context) {
        super(context);
        init(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public GroupMarketFooter(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(Context context) {
        footerView = LayoutInflater.from(context).inflate(R.layout.footer_group_market, this, true);
        tipView = (TextView) footerView.findViewById(R.id.tv_tip);
        setupTipText();

    }

    /**
     * 设置小组广场提示
     */
    private void setupTipText() {
        SpannableString spannableString = new SpannableString("更多热门优质小组尽在小组广场>>");
        // Indices 10 to 16 cover the characters "小组广场>>", the last six of the sixteen-character
        // text; the color span and the click span share that range.
        spannableString.setSpan(new ForegroundColorSpan(0xff0099FF), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Taps that CommonUtils.isFastClick reports as too quick are dropped, so one tap
                // opens one page.
                if (CommonUtils.isFastClick()) {
                    return;
                }

                openMarket();
                // Rebuilds and re-sets the spannable text after launching the page.
                setupTipText();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Keeps the link blue and drops the underline a ClickableSpan would otherwise
                // draw.
                ds.setColor(0xff0099FF);
                ds.setUnderlineText(false);
            }
        }, 10, 16, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod lets the TextView pass taps to the ClickableSpan.
        tipView.setMovementMethod(LinkMovementMethod.getInstance());

        tipView.setText(spannableString);
    }

    public void hide() {
        footerView.setVisibility(View.GONE);

    }

    public void show() {
        footerView.setVisibility(View.VISIBLE);
    }

    //打开小组广场
    private void openMarket() {
        // For a restricted account the tap opens nothing.
        if (AccountManager.getInstance().isRestricted()) {
            return;
        }
        WebViewerParams params = new WebViewerParams();
        params.setTitle("小组广场");
        params.setUrl("http://market.example/app/circle/market");
        params.setUseClientTool(1);
        Intent intent = new Intent(getContext(), WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        getContext().startActivity(intent);

    }


}
