/*
 * Builds and shows a dialog from a fixed layout with a title, a message, two buttons, an optional
 * checkbox and an optional embedded view. The values come from a fluent Builder, and
 * Builder.create returns a CustomDialog that cannot be cancelled. Callers set Builder fields and
 * then call create(). create inflates the layout, hides each section whose value is empty, and
 * wires each button to its stored listener followed by dismissal. A Spanned message goes through
 * getClickableHtml, which swaps every URLSpan for a ClickableSpan that opens WebActivity, so
 * tapped links stay inside the app.
 */
package com.cydatra.yehuaquick;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The dialog's only behaviour of its own is retrying layout when it gains focus; all content and
 * buttons are set up by Builder.create.
 */
public class CustomDialog extends Dialog {

    /**
     * theme is a style resource; Builder.create always passes R.style.Dialog here.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public CustomDialog(Context context) {
        super(context);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Window window = getWindow();
        // getWindow can return null, so the window is checked before its decor view is read; a
        // decor view measured with 0 height or 0 width gets a second layout pass.
        if (hasFocus && window != null) {
            View decorView = window.getDecorView();
            // 如果出现高或者宽为0的异常布局
            if (decorView.getHeight() == 0 || decorView.getWidth() == 0) {
                decorView.requestLayout();
                Log.d("CustomDialog", "布局异常，重新布局");
            }
        }
    }

    /**
     * Holds settings until create() reads them. Most setters return the Builder for chaining, but
     * setTipText and setOnCheckedChangeListener return void and must be called as separate
     * statements.
     */
    public static class Builder {
        private Context context;
        /**
         * create only tests whether this is empty: non-empty shows the checkbox and keeps the tip
         * row visible. The text itself is not put on any view.
         */
        private String tipText;
        private CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;
        private String title;
        /**
         * Kept as CharSequence so that Spanned text, such as Html.fromHtml output, arrives at
         * create with its spans intact.
         */
        private CharSequence message;
        private String positiveButtonText;
        private String negativeButtonText;
        private View contentView;

        /**
         * Each listener receives the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE. If a button
         * has text but a null listener, it is shown with no click handler, so tapping it neither
         * calls back nor dismisses.
         */
        private DialogInterface.OnClickListener positiveButtonClickListener,
                negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setMessage(int message) {
            this.message = (String) context.getText(message);
            return this;
        }

        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        public void setTipText(String tipText) {
            this.tipText = tipText;
        }

        public void setOnCheckedChangeListener(
                CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener) {
            this.mOnCheckedChangeListener = mOnCheckedChangeListener;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = (String) context.getText(positiveButtonText);
            this.positiveButtonClickListener = listener;
            return this;
        }
        public Builder setPositiveButton(String positiveButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(int negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = (String) context.getText(negativeButtonText);
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText,
                                         DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Each section is decided only by the Builder fields at the moment create runs, so every
         * setter must be called before it. Calling create twice produces two independent dialogs
         * from the same settings.
         */
        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final CustomDialog dialog = new CustomDialog(context,
                    R.style.Dialog);
            // 设置点击框外无法取消弹窗
            dialog.setCancelable(false);
            // Inflated without a parent, so the root's layout params come from the
            // ViewGroup.LayoutParams passed when the view is attached.
            View view = inflater.inflate(R.layout.dialog_custom, null);
            dialog.addContentView(view, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the dialog title
            TextView titleView = view
                    .findViewById(R.id.tv_dialog_title);
            View line = view.findViewById(R.id.tv_line);
            TextView confirmText = view
                    .findViewById(R.id.btn_dialog_confirm);
            TextView cancelText = view
                    .findViewById(R.id.btn_dialog_cancel);
            LinearLayout content = view
                    .findViewById(R.id.content);
            // The view with id kongbai is hidden whenever either button is missing, so it is
            // visible only when both buttons are shown.
            final View blankView = view.findViewById(R.id.kongbai);
            // With no title, the divider line is hidden as well; a contentView set later in create
            // turns the line back on.
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
            }
            // set the confirm button
            if (!TextUtils.isEmpty(positiveButtonText)) {
                confirmText.setText(positiveButtonText);
                if (positiveButtonClickListener != null) {
                    confirmText
                            .setOnClickListener(v -> {
                                // The listener runs before dismissal. The isShowing check skips
                                // dismiss when the listener has already closed the dialog itself.
                                positiveButtonClickListener.onClick(dialog,
                                        DialogInterface.BUTTON_POSITIVE);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            });
                }
            } else {
                // if no confirm button just set the visibility to GONE
                confirmText.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
            }
            // set the cancel button
            if (!TextUtils.isEmpty(negativeButtonText)) {
                cancelText.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancelText.setOnClickListener(v -> {
                        negativeButtonClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    });
                }
            } else {
                // if no cancel button just set the visibility to GONE
                cancelText.setVisibility(View.GONE);
                blankView.setVisibility(View.GONE);
            }
            // set the content message
            TextView contentText = view
                    .findViewById(R.id.tv_dialog_content);
            LinearLayout tipLayout = view
                    .findViewById(R.id.ll_tip);
            final CheckBox box = view.findViewById(R.id.cb_tip);
            // The forwarding lambda reads mOnCheckedChangeListener when the box is toggled, not
            // when create runs, so a listener set on this Builder after create is still called. A
            // null listener makes toggling a no-op.
            if (!TextUtils.isEmpty(tipText)) {
                box.setVisibility(View.VISIBLE);
                box.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    if (null != mOnCheckedChangeListener) {
                        mOnCheckedChangeListener.onCheckedChanged(
                                buttonView, isChecked);
                    }
                });
            }

            if (!TextUtils.isEmpty(message)) {
                contentText.setVisibility(View.VISIBLE);
                // Only Spanned messages get link rewriting and LinkMovementMethod; without the
                // movement method, ClickableSpans draw but do not respond to taps. A plain String
                // is set unchanged.
                if(message instanceof Spanned) {
                    contentText.setText(getClickableHtml(message));
                    contentText.setMovementMethod(LinkMovementMethod.getInstance());
                }else{
                    contentText.setText(message);
                }
            } else {
                // An empty message hides the text and the divider line. The tip row is hidden only
                // when there is also no tip text, so a tip checkbox can appear on its own.
                contentText.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                if (TextUtils.isEmpty(tipText)) {
                    tipLayout.setVisibility(View.GONE);
                }
            }
            // Whatever the content container holds is replaced by contentView. The divider line is
            // forced visible even if an empty title or message hid it earlier.
            if (contentView != null) {
                content.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                content.removeAllViews();
                content.addView(contentView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            } else {
                content.setVisibility(View.GONE);
            }
            dialog.setContentView(view);
            return dialog;
        }


    }


    /**
     * 通过Spanned类型成成可点击链接 请使用HTML.fromHtml 或者 create by TAG 创建
     *
     * @param clickTextHtml
     */

    public static CharSequence getClickableHtml(CharSequence clickTextHtml) {
        // Empty or non-Spanned input comes back unchanged. Spanned input is copied into a
        // SpannableStringBuilder and each URLSpan across the whole text is rewritten on the copy,
        // so the caller's object is not altered. For example, a message holding two anchor tags
        // returns with two ClickableSpans over the same ranges.
        if (!TextUtils.isEmpty(clickTextHtml) && clickTextHtml instanceof Spanned) {
            Spanned sp = (Spanned) clickTextHtml;
            SpannableStringBuilder clickableHtmlBuilder = new SpannableStringBuilder(sp);
            URLSpan[] urls = clickableHtmlBuilder.getSpans(0, sp.length(), URLSpan.class);
            for (final URLSpan span : urls) {
                setLinkClickable(clickableHtmlBuilder, span);
            }
            return clickableHtmlBuilder;
        }
        return clickTextHtml;
    }

    /**
     * Swaps a single URLSpan for a ClickableSpan over the same range with the same flags.
     */
    private static void setLinkClickable(final SpannableStringBuilder clickableHtmlBuilder,
                                         final URLSpan urlSpan) {
        // Start, end and flags are read before removeSpan, because once the span is detached,
        // getSpanStart and getSpanEnd return -1.
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        ClickableSpan clickableSpan = new ClickableSpan() {
            // Opens the span's URL in WebActivity with an empty title, using the tapped view's
            // context.
            public void onClick(View view) {
                // 跳转页面
                WebActivity.startActivity(view.getContext(),urlSpan.getURL(),"");

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // super applies the default link colour and underline; the two settings below then
                // remove the underline and make the link bold.
                super.updateDrawState(ds);
                // 设置是否有下划线
                ds.setUnderlineText(false);
                // 设置粗体还是什么体
                ds.setTypeface(Typeface.DEFAULT_BOLD);

            }
        };
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickableHtmlBuilder.setSpan(clickableSpan, start, end, flags);
    }

}
