package shape;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.drawable.TintAwareDrawable;

import com.google.android.material.ripple.RippleUtils;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.shape.Shapeable;

/**
 * Draws the wrapped drawable only while shouldDraw is true. Every other call goes to the drawable
 * held in the shared state.
 */
public class ShapeAppearanceDrawable extends Drawable implements Shapeable, TintAwareDrawable {

    private ShapeState state;

    private ShapeAppearanceDrawable(ShapeState shapeState) {
        state = shapeState;
    }

    public ShapeAppearanceDrawable(ShapeAppearanceModel model) {
        this(new ShapeState(new MaterialShapeDrawable(model)));
    }

    @Override
    public ShapeAppearanceDrawable mutate() {
        // Every call swaps in a fresh copy, even if the drawable was already mutated, so later
        // changes no longer reach drawables built from the old state.
        state = new ShapeState(state);
        return this;
    }

    @Override
    public void draw(Canvas canvas) {
        if (state.shouldDraw) {
            state.shapeDrawable.draw(canvas);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return state;
    }

    @Override
    public int getOpacity() {
        return state.shapeDrawable.getOpacity();
    }

    @Override
    public boolean isStateful() {
        // Always true, so onStateChange runs and shouldDraw can follow the state set.
        return true;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        state.shapeDrawable.setBounds(bounds);
    }

    @Override
    protected boolean onStateChange(int[] stateSet) {
        boolean superChanged = super.onStateChange(stateSet);
        // The inner drawable's state is updated before shouldDraw is compared, so it stays in sync
        // even when the method returns early.
        boolean stateChanged = state.shapeDrawable.setState(stateSet);
        if (stateChanged) {
            superChanged = true;
        }

        // A flip of shouldDraw alone is enough to report a change and trigger a redraw.
        boolean shouldDraw = RippleUtils.shouldDrawRippleCompat(stateSet);
        if (state.shouldDraw != shouldDraw) {
            state.shouldDraw = shouldDraw;
            return true;
        }
        return superChanged;
    }

    @Override
    public void setAlpha(int alpha) {
        state.shapeDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        state.shapeDrawable.setColorFilter(colorFilter);
    }

    @Override
    public void setShapeAppearanceModel(ShapeAppearanceModel model) {
        state.shapeDrawable.setShapeAppearanceModel(model);
    }

    @Override
    public ShapeAppearanceModel getShapeAppearanceModel() {
        return state.shapeDrawable.getShapeAppearanceModel();
    }

    @Override
    public void setTint(int tintColor) {
        state.shapeDrawable.setTint(tintColor);
    }

    @Override
    public void setTintList(ColorStateList colorStateList) {
        state.shapeDrawable.setTintList(colorStateList);
    }

    @Override
    public void setTintMode(PorterDuff.Mode mode) {
        state.shapeDrawable.setTintMode(mode);
    }

    static final class ShapeState extends Drawable.ConstantState {

        MaterialShapeDrawable shapeDrawable;
        boolean shouldDraw;

        public ShapeState(ShapeState original) {
            // Takes a fresh drawable from the original's constant state instead of sharing the
            // instance, and keeps its shouldDraw flag.
            shapeDrawable = (MaterialShapeDrawable)
                    original.shapeDrawable.getConstantState().newDrawable();
            shouldDraw = original.shouldDraw;
        }

        public ShapeState(MaterialShapeDrawable shapeDrawable) {
            this.shapeDrawable = shapeDrawable;
            shouldDraw = false;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public ShapeAppearanceDrawable newDrawable() {
            return new ShapeAppearanceDrawable(new ShapeState(this));
        }
    }

}
