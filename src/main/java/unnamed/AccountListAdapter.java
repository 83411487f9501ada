/*
 * Adapts a list of account names for a ListView, showing each as a text row with a delete icon
 * drawn in an icon font loaded from assets. getView reuses rows through a ViewHolder kept as the
 * row's tag, and it stores the position on both text views so taps report the row's current index.
 * A tap on the name reaches the listener as action 1 and a tap on the delete icon as action 2, so
 * setListener must be called before any row is tapped.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdario.dysdk.R;

import java.util.List;

public class AccountListAdapter extends BaseAdapter {
   public final Context context;
   /**
    * Held by reference, so a caller that changes this list must call notifyDataSetChanged
    * afterwards.
    */
   public final List<String> items;
   public OnItemActionListener listener;

   public AccountListAdapter(Context context, List<String> items) {
      this.context = context;
      this.items = items;
   }

   public int getCount() {
      return this.items.size();
   }

   public Object getItem(int position) {
      return this.items.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      Typeface typeface = Typeface.createFromAsset(this.context.getAssets(), "fonts/iconfont.ttf");
      ViewHolder holder;
      if (convertView == null) {
         holder = new ViewHolder();
         convertView = View.inflate(this.context, R.layout.dysdk_old_user_item, null);
         holder.infoView = convertView.findViewById(R.id.dysdk_down_item_info);
         holder.deleteView = convertView.findViewById(R.id.dysdk_down_item_del);
         holder.deleteView.setTypeface(typeface);
         convertView.setTag(holder);
      } else {
         holder = (ViewHolder)convertView.getTag();
      }

      // Set on every bind, not only at inflation, because a recycled row would otherwise report
      // the position it was first created for.
      holder.infoView.setTag(position);
      holder.deleteView.setTag(position);
      holder.infoView.setText(this.items.get(position));
      holder.infoView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            int pos = Integer.parseInt(v.getTag().toString());
            AccountListAdapter.this.listener.onItemAction(1, pos);
         }
      });
      holder.deleteView.setOnClickListener(new View.OnClickListener() {
         public void onClick(View v) {
            int pos = Integer.parseInt(v.getTag().toString());
            AccountListAdapter.this.listener.onItemAction(2, pos);
         }
      });
      return convertView;
   }

   public void setListener(OnItemActionListener listener) {
      this.listener = listener;
   }

   public interface OnItemActionListener {
      void onItemAction(int type, int position);
   }

   public static class ViewHolder {
      public TextView deleteView;
      public TextView infoView;
   }
}
