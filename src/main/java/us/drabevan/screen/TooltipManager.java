/*
 * Queues tooltips built from string resources and anchored to views, then shows them one at a time
 * or all together. The default dismiss listener calls showNextToolTip, so once the first tooltip
 * is shown, each dismissal shows the next in insertion order. When the queue is found empty, the
 * list becomes null and the next add creates it again. hideAllToolTips dismisses any open popups
 * and empties the queue.
 */
package us.drabevan.screen;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

import unnamed.TooltipDismissEvent;

public class TooltipManager{
    private ArrayList<TooltipDismissEvent> lstToolTips = new ArrayList<>();
    public TooltipManager(){

    }

    /**
     * Chains tooltips: dismissing this one shows the next queued tooltip.
     */
    public void addSimpleTooltip(Context context, View v,
                                 int resId,
                                 int gravity){
        addSimpleTooltip(context, v, resId,
                gravity, new TooltipDismissEvent.DismissListener() {
            @Override
            public void onDismiss(TooltipDismissEvent t) {
                showNextToolTip();
            }
        });
    }

    public void addSimpleTooltip(Context context, View v,
                                 int resId,
                                 int gravity,
                                 TooltipDismissEvent.DismissListener dismissListener){
        // Recreates the list after showNextToolTip has set it to null on an empty queue.
        if(lstToolTips == null){
            lstToolTips = new ArrayList<>();
        }
        // A null anchor queues nothing; the list may still have been recreated just above.
        if(v == null)
            return;

        TooltipDismissEvent.Builder builder = new TooltipDismissEvent.Builder(context);
        builder.anchorView = v;
        builder.text = context.getString(resId);
        builder.gravity = gravity;
        builder.showArrow = false;
        builder.focusable = false;
        builder.animated = true;
        builder.onDismissListener = dismissListener;
        // Built now but not shown until showNextToolTip or showAll is called.
        lstToolTips.add(builder.build());
    }

    /**
     * Removes the head before showing it, so its dismiss callback moves on to the following entry.
     * Calling this on an empty queue sets the list to null.
     */
    public void showNextToolTip(){
        if(lstToolTips != null && lstToolTips.size() > 0){
            lstToolTips.remove(0).show();
        }
        else
            lstToolTips = null;

    }

    /**
     * Shows every queued tooltip without removing any, so a later showNextToolTip will show them
     * again.
     */
    public void showAll(){
        if(lstToolTips!=null) {
            for (TooltipDismissEvent t :
                    lstToolTips) {
                t.show();
            }
        }
    }

    /**
     * Only popups that are showing and not yet marked dismissed are closed, and each is marked
     * before dismiss is called. clear then drops every entry, shown or not.
     */
    public synchronized void hideAllToolTips(){
        if(lstToolTips!=null && lstToolTips.size() > 0)
            synchronized (lstToolTips) {
                for (int i = 0; i < lstToolTips.size(); i++) {
                    PopupWindow pw = lstToolTips.get(i).popupWindow;
                    if (pw == null)
                        continue;
                    if (pw.isShowing()) {
                        TooltipDismissEvent popup =
                                lstToolTips.get(i);
                        if (!popup.dismissed) {
                            popup.dismissed = true;
                            PopupWindow popupWindow = popup.popupWindow;
                            if(popupWindow!=null) {
                                popupWindow.dismiss();
                            }
                        }
                    }
                }
                lstToolTips.clear();
            }
    }
}
