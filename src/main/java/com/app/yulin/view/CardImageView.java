/*
 * Builds a card face entirely in code: a RelativeLayout with a card drawable as its background and
 * children for card number, card type, an optional balance and two optional badge images. Every
 * constructor calls initView, which creates and positions the children once. After that, the
 * setters and show/hide methods only change the children's text or visibility. The fields keep the
 * raw values passed in, so the getters return input rather than displayed text.
 */
package com.app.yulin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.yulin.R;

public class CardImageView extends RelativeLayout {

    /**
     * Created in initView; the setters write into these, so a constructor must have run it first.
     */
    private TextView txtCardNum, txtCardType, txtBalance;
    private ImageView mainImage;
    private ImageView reportLossImage;
    /**
     * Raw values as passed in, kept apart from the formatted text shown in the views.
     */
    private String cardNum;
    private String cardType;
    /**
     * Only stored and returned; no child view displays it.
     */
    private String cardcategory;
    private String balance;

    public CardImageView(Context context) {
        super(context);
        initView();
    }

    public CardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CardImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Numbers passed to setTextSize are scaled pixels, while the margins below are raw pixels, so
     * the margins' on-screen size changes with screen density.
     */
    private void initView() {
        txtCardNum = new TextView(getContext());
        txtCardType = new TextView(getContext());
        mainImage = new ImageView(getContext());
        txtBalance = new TextView(getContext());
        reportLossImage = new ImageView(getContext());

        mainImage.setBackgroundResource(R.drawable.icon_main_card);
        reportLossImage.setBackgroundResource(R.drawable.icon_report_loss);

        txtCardNum.setTextColor(Color.WHITE);
        txtCardType.setTextColor(Color.WHITE);
        txtBalance.setTextColor(Color.WHITE);

        txtCardNum.setTextSize(17);
        txtCardType.setTextSize(15);
        txtBalance.setTextSize(15);

        txtCardNum.setGravity(Gravity.END);
        txtCardType.setGravity(Gravity.END);
        txtBalance.setGravity(Gravity.END);

        // Calls RelativeLayout's own setBackgroundResource and setTag; the tag string equals the
        // background drawable's name.
        super.setBackgroundResource(R.drawable.yingtong_card_03);
        // These write into the TextViews, so they must stay after the views are created; the card
        // starts with an empty number and the default type text.
        setCardNum("");
        setCardType("记名卡");
        super.setTag("yingtong_card_03");

        // 卡号和余额放在右下角
        RelativeLayout.LayoutParams params_card_num = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_card_num.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_card_num.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_card_num.bottomMargin = 20;
        params_card_num.rightMargin = 20;
        // 卡类型放在右上角
        RelativeLayout.LayoutParams params_card_type = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_card_type.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params_card_type.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params_card_type.topMargin = 20;
        params_card_type.rightMargin = 20;

        // The main image sits at the bottom-left, 10 px above the edge; the report-loss image is
        // centred over the whole card.
        RelativeLayout.LayoutParams params_main_image = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_main_image.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params_main_image.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params_main_image.bottomMargin = 10;
        RelativeLayout.LayoutParams params_report_loss_image = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params_report_loss_image.addRule(RelativeLayout.CENTER_IN_PARENT);

        // Number and balance share one vertical LinearLayout so both hang from the bottom-right
        // anchor, with the balance under the number.
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.addView(txtCardNum, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        linearLayout.addView(txtBalance, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The balance stays hidden until showBalance is called.
        txtBalance.setVisibility(GONE);

        addView(linearLayout, params_card_num);
        addView(txtCardType, params_card_type);
        addView(mainImage, params_main_image);
        addView(reportLossImage, params_report_loss_image);
        // Both images are added but hidden; setMainImage and setIsReportLoss toggle them.
        mainImage.setVisibility(GONE);
        reportLossImage.setVisibility(GONE);

    }

    /**
     * Stores the raw value and shows it between the balance label and the yuan unit; per Java
     * string concatenation, a null balance shows as the text "null".
     */
    public void showBalance(String balance){
        this.balance=balance;
        txtBalance.setVisibility(VISIBLE);
        txtBalance.setText("余额："+balance+"元");
    }
    /**
     * Only hides the view; getBalance still returns the last value given to showBalance.
     */
    public void hideBalance(){
        txtBalance.setVisibility(GONE);
    }

    public String getBalance() {
        return balance;
    }

    public void setMainImage(boolean isShow){
        mainImage.setVisibility(isShow?VISIBLE:GONE);
    }

    public String getCardNum() {
        return cardNum;
    }

    /**
     * A null number is treated as empty; the stored cardNum stays unformatted, and only the shown
     * text gets spaces.
     */
    public void setCardNum(String cardNum) {
        if (cardNum == null) {
            cardNum = "";
        }
        // 每4位插入一个空格
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < cardNum.length(); i++) {
            sb.append(cardNum.charAt(i));
            // A space follows every fourth character: "123456789" shows as "1234 5678 9", and
            // "12345678" shows as "1234 5678 " with a trailing space.
            if ((i + 1) % 4 == 0) {
                sb.append(" ");
            }
        }
        txtCardNum.setText(sb.toString());
        this.cardNum = cardNum;
    }

    public String getCardType() {
        return cardType;
    }

    /**
     * Null becomes an empty string, so getCardType never returns null once the card has been
     * constructed.
     */
    public void setCardType(String cardType) {
        if (cardType == null) {
            cardType = "";
        }
        txtCardType.setText(cardType);
        this.cardType = cardType;
    }

    public String getCardcategory() {
        return cardcategory;
    }

    public void setCardcategory(String cardcategory) {
        this.cardcategory = cardcategory;
    }

    public void setIsReportLoss(boolean isReportLoss){
        reportLossImage.setVisibility(isReportLoss ? VISIBLE : GONE);
    }

}
