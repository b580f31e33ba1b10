// Stand-in for the tooltip library's popup: a text bubble beside an anchor view, closed by a tap.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class TooltipDismissEvent {

    public interface DismissListener {
        void onDismiss(TooltipDismissEvent tooltip);
    }

    public static class Builder {
        private final Context context;
        public View anchorView;
        public CharSequence text;
        public int gravity = Gravity.BOTTOM;
        /**
         * In this stub, showArrow and animated are read nowhere, so the popup has no arrow and no
         * animation whatever they are set to.
         */
        public boolean showArrow;
        public boolean focusable;
        public boolean animated;
        public DismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public TooltipDismissEvent build() {
            return new TooltipDismissEvent(this);
        }
    }

    private final Builder builder;
    public PopupWindow popupWindow;
    public boolean dismissed;

    private TooltipDismissEvent(Builder builder) {
        this.builder = builder;
    }

    /**
     * Shows the text above the anchor for Gravity.TOP and below it otherwise, once the anchor is
     * attached to its window. Closing it calls the dismiss listener.
     */
    public void show() {
        TextView textView = new TextView(builder.context);
        textView.setText(builder.text);
        textView.setTextColor(Color.WHITE);
        textView.setBackgroundColor(0xEE303F9F);
        int padding = (int) (12 * builder.context.getResources().getDisplayMetrics().density);
        textView.setPadding(padding, padding, padding, padding);
        popupWindow = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, builder.focusable);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            dismissed = true;
            if (builder.onDismissListener != null) {
                builder.onDismissListener.onDismiss(this);
            }
        });
        textView.setOnClickListener(v -> popupWindow.dismiss());
        View anchor = builder.anchorView;
        anchor.post(() -> {
            if (dismissed || anchor.getWindowToken() == null) {
                return;
            }
            int yOffset = 0;
            if (builder.gravity == Gravity.TOP) {
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                yOffset = -(anchor.getHeight() + textView.getMeasuredHeight());
            }
            popupWindow.showAsDropDown(anchor, 0, yOffset);
        });
    }
}
