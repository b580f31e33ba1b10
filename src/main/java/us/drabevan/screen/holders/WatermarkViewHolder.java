/*
 * Holds the views of one custom watermark row: icon, file name, delete button and edit button.
 * Each is looked up once by id, so later binding can reach it without searching the view again.
 */
package us.drabevan.screen.holders;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import us.drabevan.screen.R;

public class WatermarkViewHolder extends RecyclerView.ViewHolder {
    public AppCompatImageView imageViewIcon;
    public AppCompatTextView textViewFileName;
    public AppCompatImageButton buttonDelete, buttonEdit;

    public WatermarkViewHolder(View itemView) {
        super(itemView);
        // Lookups run only for a non-null view. A field stays null if its id is not present in the
        // inflated layout.
        if (itemView != null) {
            imageViewIcon = itemView.findViewById(R.id.image_view_custom_watermark_icon);
            textViewFileName = itemView.findViewById(R.id.text_view_file_name);
            buttonDelete = itemView.findViewById(R.id.button_delete_custom_watermark);
            buttonEdit = itemView.findViewById(R.id.button_edit_custom_watermark);
        }
    }
}
