/*
 * Binds a list of fruit entries into grid cells, each showing an image loaded through Glide and a
 * name, and plays a bounce animation on cells reached by scrolling forward. The list reference is
 * replaced as a whole through update, which redraws every cell. RecyclerTouchListener is attached
 * to the RecyclerView separately: it finds the child under the finger for a tap or a long press
 * and hands that child and its adapter position to a ClickListener.
 */
package cyrator.apphowtodrawfruits;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

public class LearnHowToDrawFruitsAdapter extends RecyclerView.Adapter<LearnHowToDrawFruitsAdapter.MyViewHolder> {

    private Context mContext;
    private List<LearnHowToDrawFruits> learnHowToDrawFruits;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind.
     */
    private int lastPosition = -1;

    public LearnHowToDrawFruitsAdapter(Context mContext, List<LearnHowToDrawFruits> learnHowToDrawFruits) {
        this.mContext = mContext;
        this.learnHowToDrawFruits = learnHowToDrawFruits;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because the RecyclerView adds the cell itself; the parent is
        // passed only for its layout params.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.grid_layout_item_list, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {

        // The local name shadows the field, so the field is reached through this.
        LearnHowToDrawFruits learnHowToDrawFruits = this.learnHowToDrawFruits.get(position);

        // thumbnail(0.5f) shows a half-resolution version first, and DiskCacheStrategy.ALL keeps
        // both source and resized images on disk, so rebinding a recycled cell does not download
        // again.
        Glide.with(mContext)
                .load(learnHowToDrawFruits.getImage())
                .thumbnail(0.5f)
                .crossFade()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.imageView);

        holder.text.setText(learnHowToDrawFruits.getName());
        // Only forward binds animate. Example: after cells 0 to 5 bind, lastPosition is 5;
        // scrolling back binds 3, which does not animate, and the check below resets lastPosition
        // to 0, so binding 4 next animates again.
        if (position > lastPosition) {
            Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.open_item_bounce);
            holder.itemView.startAnimation(animation);
            lastPosition = position;
        }
        //creation from anew if necessary
        if (lastPosition > position) {
            lastPosition = 0;
        }
    }

    @Override
    public int getItemCount() {

        // A null list counts as empty, so the adapter can be built before any data exists.
        return learnHowToDrawFruits == null ? 0 : learnHowToDrawFruits.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public TextView text;
        public ImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.imageView);
            text = view.findViewById(R.id.textViewTitle);
        }
    }


    /**
     * Swaps in the new list reference rather than copying it, and notifyDataSetChanged rebinds
     * every visible cell.
     */
    public void update(ArrayList<LearnHowToDrawFruits> learnHowToDrawFruits) {

        this.learnHowToDrawFruits = learnHowToDrawFruits;
        notifyDataSetChanged();
    }


    public interface ClickListener {
        void onClick(View view, int position);

        void onLongClick(View view, int position);
    }

    /**
     * Click on the item in RecyclerView and a long click
     */

    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private ClickListener clickListener;
        private GestureDetector gestureDetector;

        public RecyclerTouchListener(final Context context,
                              final RecyclerView recyclerView, final ClickListener clickListener) {

            this.clickListener = clickListener;
            // Because onSingleTapUp returns true, gestureDetector.onTouchEvent reports true on the
            // up event of a tap, and that result is what fires onClick in onInterceptTouchEvent.
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }

                public void onLongPress(MotionEvent e) {
                    // Long presses are reported from this detector callback, not from
                    // onInterceptTouchEvent.
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && clickListener != null) {
                        clickListener.onLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // Events reach the detector only when a child lies under the touch and a listener is
            // set; with a null clickListener neither callback fires.
            if (child != null && clickListener != null && gestureDetector.onTouchEvent(e)) {
                clickListener.onClick(child, rv.getChildPosition(child));
            }
            // Returning false never takes over the gesture, so scrolling and the child views still
            // receive the events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        }
    }
}
