/*
 * Feeds a list of selectable colors, where each row shows a name, a swatch filled with the color
 * and a radio button. The colors and colorNames arrays are read at the same position for each row.
 * getView reuses a recycled row or inflates one, caches its holder in the view's tag, then
 * bindItem fills it. The checked row is whichever position equals selectedIndex, which
 * ColorClickListener rewrites on a tap before asking for a full rebind.
 */
package com.ixderia.securechat.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.ixderia.securechat.R;

public class ColorsAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final int[] mColors;
    private final String[] colorNames;
    /**
     * Package-private so ColorClickListener can set it directly; a value outside 0 to count minus
     * one leaves every radio button unchecked.
     */
    int selectedIndex;

    public ColorsAdapter(Context context, final int[] colors, final String[] colorNames, final int selectedIndex){
        this.mInflater = LayoutInflater.from(context);
        this.mColors = colors;
        this.colorNames = colorNames;
        this.selectedIndex = selectedIndex;
    }

    static class ViewHolder {
        @Bind(R.id.layout_container)
        RelativeLayout dataContainer;
        @Bind(R.id.textview_color_name)
        TextView name;
        @Bind(R.id.image_color)
        ImageView imageColor;
        @Bind(R.id.radio_button_color)
        RadioButton checked;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public String getColorName(int position) {
        return colorNames[position];
    }

    @Override
    public int getCount() {
        // The row count follows colorNames, so colors must be at least as long: bindItem reads
        // colors[position] for every row, e.g. 5 names with 4 colors throws on row 4.
        return (mColors == null) ? 0 : colorNames.length;
    }

    @Override
    public Object getItem(int position) {
        return getColorName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private View getConvertView(final View view) {
        return (view == null) ? mInflater.inflate(R.layout.item_colors_pick, null) : view;
    }

    private ViewHolder getHolder(final View view) {
        // The holder is cached in the tag on first use, so the view lookups in ViewHolder run once
        // per inflated row rather than on each bind.
        ViewHolder holder = (ViewHolder) view.getTag();
        if (holder == null) {
            holder = new ViewHolder(view);
            view.setTag(holder);
        }
        return holder;
    }

    private void bindItem(int position, ViewHolder viewHolder){
        viewHolder.name.setText(colorNames[position]);
        viewHolder.imageColor.setBackgroundColor(mColors[position]);
        viewHolder.imageColor.invalidate();
        if (position == selectedIndex){
            viewHolder.checked.setChecked(true);
        }else{
            viewHolder.checked.setChecked(false);
        }
        viewHolder.dataContainer
                .setOnClickListener(ColorClickListener.create(this, position));
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        view = getConvertView(view);
        bindItem(position, getHolder(view));
        return view;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
