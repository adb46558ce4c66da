package de.brineRia.app.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.brineRia.app.Utils.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Each row shows the title at the same position from titles and an image decoded from the file at
 * that position in the files field.
 */
public class FileStringArrayAdapter extends ArrayAdapter<File> {
    ArrayList<File> files = new ArrayList<File>();
    List<String> titles = new ArrayList<String>();

    public void setFileList(final ArrayList<File> files) {

        this.files = files;
    }

    public void setTitleList(List<String> titleList) {
        titles = titleList;
    }

    public FileStringArrayAdapter(final Context context, final int textViewResourceId,
            final ArrayList<File> files) {

        super(context, textViewResourceId, files);
        this.files = files;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            // Inflate and look up child views only when the list has no recycled row to hand over;
            // recycled rows carry their ViewHolder in the tag.
            final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the list view adds the row to parent itself.
            rowView = inflater.inflate(R.layout.listitem_anhang, parent, false);
            // configure view holder
            final ViewHolder viewHolder = new ViewHolder();
            viewHolder.tv = rowView.findViewById(R.id.ac_anhang_listitem_name);
            viewHolder.iv = rowView.findViewById(R.id.ac_anhang_listitem_image);
            rowView.setTag(viewHolder);
        }

        // fill data
        final ViewHolder holder = (ViewHolder) rowView.getTag();

        // The title list may be shorter than the file list; positions outside it get an empty
        // text, so a recycled row drops its old title.
        if (titles.size() > position) {
            holder.tv.setText(titles.get(position));
        } else {
            holder.tv.setText("");
        }
        // Reads the files field, set by the constructor or by setFileList, so position must be
        // valid for that field.
        holder.iv.setImageDrawable(Drawable.createFromPath(files.get(position).getAbsolutePath()));
        return rowView;
    }

    protected class ViewHolder {
        public TextView tv;
        public ImageView iv;
    }

}
