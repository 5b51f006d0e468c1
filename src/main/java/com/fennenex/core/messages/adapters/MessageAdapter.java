/*
 * Backs a list of messages: add parses a JSON array into Holder rows, and getView binds each row
 * to a recycled item layout through a ViewHolder kept in the view's tag. Unread rows get darker
 * text, a visible marker and a full-opacity icon, while read rows are dimmed. Each row is a swipe
 * layout whose trash icon fades in with the drag and, when tapped, hands the row's Holder to the
 * DeleteMessagesListener. clear and add change the data without calling notifyDataSetChanged.
 */
package com.fennenex.core.messages.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.fennenex.core.R;
import com.fennenex.core.messages.listeners.DeleteMessagesListener;
import com.fennenex.tools.Functions;
import com.fennenex.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter{
    private Activity context;
    /**
     * Rows in display order, replaced wholesale by add.
     */
    private List<Holder> list = new ArrayList<Holder>();
    private DeleteMessagesListener deleteMessagesListener;

    public MessageAdapter(Activity context, DeleteMessagesListener deleteMessagesListener){
        this.context = context;
        this.deleteMessagesListener = deleteMessagesListener;
    }

    public void clear(){
        list.clear();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Holder getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Final so that the trash click listener below can capture this position's message.
        final Holder h = list.get(position);

        // Child views are looked up only on a fresh inflate; recycled rows reuse the ViewHolder
        // stored in their tag.
        if(convertView == null){
            LayoutInflater inflate = LayoutInflater.from(context);
            convertView = inflate.inflate(R.layout.item_mensajes, parent, false);

            viewHolder = new ViewHolder();

            viewHolder.item_mensajes_sl = (SwipeLayout) convertView.findViewById(R.id.item_mensajes_sl);

            viewHolder.item_mensajes_v_nuevo = convertView.findViewById(R.id.item_mensajes_v_nuevo);
            viewHolder.item_mensajes_iv_icon = (ImageView) convertView.findViewById(R.id.item_mensajes_iv_icon);
            viewHolder.item_mensajes_iv_icon_back = (ImageView) convertView.findViewById(R.id.item_mensajes_iv_icon_background);
            viewHolder.item_mensajes_tv_desc = (TextView) convertView.findViewById(R.id.item_mensajes_tv_desc);
            viewHolder.item_mensajes_tv_hace = (TextView) convertView.findViewById(R.id.item_mensajes_tv_hace);
            viewHolder.item_mensajes_tv_titulo = (TextView) convertView.findViewById(R.id.item_mensajes_tv_titulo);

            viewHolder.bottom_wrapper = (LinearLayout) convertView.findViewById(R.id.bottom_wrapper);
            viewHolder.item_mensajes_iv_trash = (ImageView) convertView.findViewById(R.id.item_mensajes_iv_trash);

            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the text color and the marker visibility, because a recycled row may
        // still show the state of the message it held before.
        if(h.leido){
            viewHolder.item_mensajes_tv_desc.setTextColor(Color.parseColor("#666666"));
            viewHolder.item_mensajes_v_nuevo.setVisibility(View.GONE);
        }else{
            viewHolder.item_mensajes_tv_desc.setTextColor(Color.parseColor("#333333"));
            viewHolder.item_mensajes_v_nuevo.setVisibility(View.VISIBLE);
        }

        // The marker and the time text share the personalized color, which is read from the
        // marker's context on every bind.
        int ColorPersonalizado = Functions.getPersonalizedColor(viewHolder.item_mensajes_v_nuevo.getContext());
        viewHolder.item_mensajes_v_nuevo.setBackgroundColor(ColorPersonalizado);

        updateIcon(h.tipo, h.leido, viewHolder.item_mensajes_iv_icon, viewHolder.item_mensajes_iv_icon_back);

        // desc is parsed as HTML, so its tags are rendered rather than shown as text.
        viewHolder.item_mensajes_tv_desc.setText(Html.fromHtml(h.desc));
        viewHolder.item_mensajes_tv_hace.setText(h.fecha);
        viewHolder.item_mensajes_tv_hace.setTextColor(ColorPersonalizado);
        viewHolder.item_mensajes_tv_titulo.setText(h.titulo);

        // The bottom view lies under the surface on the right edge, so swiping the surface left
        // uncovers the trash icon.
        viewHolder.item_mensajes_sl.setShowMode(SwipeLayout.ShowMode.LayDown);
        viewHolder.item_mensajes_sl.setDragEdge(SwipeLayout.DragEdge.Right);
        // Passing 0 for both specs measures the wrapper unconstrained, which gives its natural
        // width even before the row has been laid out.
        viewHolder.bottom_wrapper.measure(0, 0);

        // The row slides open by the wrapper's width, in the same pixels as leftEdge below.
        final float wBottomWrapper = viewHolder.bottom_wrapper.getMeasuredWidth();
        // A recycled row still holds the listener of its earlier binds, so that one is dropped.
        viewHolder.item_mensajes_sl.removeAllSwipeListener();
        viewHolder.item_mensajes_sl.addSwipeListener(new SwipeLayout.SwipeListener() {
            @Override
            public void onStartOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onOpen(SwipeLayout swipeLayout) {

            }

            @Override
            public void onStartClose(SwipeLayout swipeLayout) {

            }

            @Override
            public void onClose(SwipeLayout swipeLayout) {

            }

            // abs ignores the direction of the drag. For example, a 120-pixel wrapper with
            // leftEdge -60 gives alpha 0.5, and fully open at -120 gives 1.
            @Override
            public void onUpdate(SwipeLayout swipeLayout, int leftEdge, int topEdge) {
                // Fade the trash icon in as the item is swiped open
                float alpha = (Math.abs(leftEdge) / wBottomWrapper);
                View v = swipeLayout.findViewById(R.id.item_mensajes_iv_trash);
                v.setAlpha(alpha);
            }

            @Override
            public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {

            }
        });

        // This listener is replaced on each bind, so a recycled row deletes the message it now
        // shows.
        viewHolder.item_mensajes_iv_trash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMessagesListener.loadEliminarUno(h);
            }
        });

        return convertView;
    }

    /**
     * Always empties the list first, so a null array leaves it empty. Missing keys fall back to
     * optInt's 0 and optString's empty string.
     */
    public void add(JSONArray msgs){
        clear();
        if(msgs != null)
            for(int i = 0; i<msgs.length(); i++){
                JSONObject msg = msgs.optJSONObject(i);
                Holder h = new Holder();
                h.id = msg.optInt("id");
                h.tipo = msg.optInt("tipo");
                h.titulo = msg.optString("titulo");
                // Only the value 1 means read; 0, 2 or a missing key all count as unread.
                h.leido = msg.optInt("leido") == 1;
                h.enlace_seccion = msg.optInt("enlace_seccion");
                h.imagen = msg.optString("imagen");
                h.enlace = msg.optString("enlace");
                h.especial = msg.optInt("especial");
                h.fecha = msg.optString("fecha");
                h.desc = msg.optString("desc");
                list.add(h);
            }
    }

    /**
     * Types 1 to 3 pick their icon, and any other tipo leaves the image view showing what it
     * already had. Unread messages show the icon at full opacity over a white-tinted mask. Read
     * messages show it at 0.3 opacity, with a second color passed to setTint. A null icon skips
     * everything, the background included.
     */
    public void updateIcon(int tipo, boolean leido, ImageView icon, ImageView background){
        if(icon != null){
            switch(tipo){
                case 1:
                    icon.setImageResource(R.drawable.icon_msg_competicion);
                break;
                case 2:
                    icon.setImageResource(R.drawable.icon_msg_equipo);
                break;
                case 3:
                    icon.setImageResource(R.drawable.icon_msg_finanzas);
                break;
            }

            if(!leido){
                icon.setAlpha(1f);
                ImageUtils.setTint(background, R.drawable.icon_msg_mask, Color.WHITE);
            }else {
                icon.setAlpha(.3f);
                ImageUtils.setTint(background, R.drawable.icon_msg_mask, Color.WHITE, Color.parseColor("#575e6e"));
            }
        }
    }

    /**
     * One parsed message whose fields mirror the JSON keys of the same names. This is the object
     * the delete listener receives.
     */
    public class Holder{
        public int id;
        public int tipo;
        public String titulo;
        public boolean leido;
        public int enlace_seccion;
        public String imagen;
        public String enlace;
        public int especial;
        public String fecha;
        public String desc;
    }

    /**
     * Caches a row's child views so that rebinding skips findViewById.
     */
    private class ViewHolder{
        SwipeLayout item_mensajes_sl;
        View item_mensajes_v_nuevo;
        ImageView item_mensajes_iv_icon, item_mensajes_iv_icon_back;
        TextView item_mensajes_tv_desc, item_mensajes_tv_hace, item_mensajes_tv_titulo;
        LinearLayout bottom_wrapper;
        ImageView item_mensajes_iv_trash;
    }
}
