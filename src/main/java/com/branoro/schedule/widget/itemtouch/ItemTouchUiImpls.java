/*
 * Three ItemTouchUIUtil strategies for how an item is drawn while ItemTouchHelper swipes or drags
 * it. ItemTouchHelper calls onSelected when an item is picked up, then onDraw and onDrawOver on
 * each frame, then clearView when the gesture ends. VisibilityItemTouchUi hides the real view and
 * paints it by hand on the canvas at the offset. TranslationItemTouchUi moves the real view
 * through its translation properties and resets them at the end. ElevationItemTouchUi adds to
 * that: while touched, the view is raised above its siblings, and its earlier elevation is kept in
 * a view tag until clearView restores it.
 */
package com.branoro.schedule.widget.itemtouch;

import android.graphics.Canvas;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.branoro.schedule.R;

class ItemTouchUiImpls {
    /**
     * The view is set INVISIBLE in onSelected and is painted by drawChildWithOffset instead, so
     * the offset is applied to the canvas rather than to the view's own position.
     */
    static class VisibilityItemTouchUi implements android.support.v7.widget.helper.ItemTouchUIUtil {

        /**
         * save/restore brackets the translate so the dX/dY shift applies only to this child and
         * does not carry over to later drawing on the same canvas.
         */
        private void drawChildWithOffset(Canvas c, RecyclerView recyclerView, View view, float dX, float dY) {
            c.save();
            c.translate(dX, dY);
            recyclerView.drawChild(c, view, 0L);
            c.restore();
        }

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // 2: item is being dragged
            if (actionState != ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChildWithOffset(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void clearView(View view) {
            // Undoes the INVISIBLE set in onSelected, so the real view shows again once the
            // gesture ends.
            view.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // Drag frames are drawn in onDrawOver, which runs after all children are painted, so
            // the dragged row appears on top of the rows it passes over.
            if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
                drawChildWithOffset(c, recyclerView, view, dX, dY);
            }
        }

        @Override
        public void onSelected(View view) {
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the real view instead of redrawing it, so onSelected and onDrawOver have nothing to
     * do.
     */
    static class TranslationItemTouchUi implements android.support.v7.widget.helper.ItemTouchUIUtil {

        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // dX and dY are offsets from the view's laid-out position and are applied fresh on
            // every frame, not added to the previous frame's values.
            ViewCompat.setTranslationX(view, dX);
            ViewCompat.setTranslationY(view, dY);
        }

        @Override
        public void clearView(View view) {
            // Zero translation puts the view back at its laid-out position.
            ViewCompat.setTranslationX(view, 0);
            ViewCompat.setTranslationY(view, 0);
        }

        @Override
        public void onSelected(View view) {

        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {

        }
    }

    /**
     * Translation plus a temporary raise in elevation while the user is touching the item.
     */
    static class ElevationItemTouchUi extends TranslationItemTouchUi {
        @Override
        public void onDraw(Canvas c, RecyclerView recyclerView, View view, float dX, float dY, int actionState, boolean isCurrentlyActive) {
            // The null tag check means the raise and the save of the old elevation happen once per
            // gesture, not on every frame. Later frames find the tag set and only translate.
            if (isCurrentlyActive) {
                Object originalElevation = view.getTag(R.id.item_touch_helper_previous_elevation);
                if (originalElevation == null) {
                    originalElevation = ViewCompat.getElevation(view);
                    // One above the highest sibling keeps the item strictly on top. For example,
                    // siblings at 0, 2 and 4 give 4 + 1 = 5.
                    float currentUpperContactListZ = findMaxElevation(recyclerView, view) + 1;
                    ViewCompat.setElevation(view, currentUpperContactListZ);
                    view.setTag(R.id.item_touch_helper_previous_elevation, originalElevation);
                }
            }
            super.onDraw(c, recyclerView, view, dX, dY, actionState, isCurrentlyActive);
        }

        /**
         * Scans only the currently attached children and skips the item itself, so its own raised
         * value cannot push the next result higher. Starting at 0 means negative elevations are
         * ignored, and with no other children the result is 0.
         */
        private float findMaxElevation(RecyclerView recyclerView, View itemView) {
            final int childCount = recyclerView.getChildCount();
            float max = 0;
            for (int i = 0; i < childCount; i++) {
                final View child = recyclerView.getChildAt(i);
                if (child == itemView) {
                    continue;
                }
                final float elevation = ViewCompat.getElevation(child);
                if (elevation > max) {
                    max = elevation;
                }
            }
            return max;
        }

        @Override
        public void clearView(View view) {
            // The saved value is the float from getElevation boxed as a Float, so the instanceof
            // check matches it. With no tag, the elevation is left as it is.
            final Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag != null && tag instanceof Float) {
                ViewCompat.setElevation(view, (Float) tag);
            }
            // Clearing the tag lets the next gesture record a fresh original elevation.
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            // super resets the translation to zero.
            super.clearView(view);
        }
    }
}
