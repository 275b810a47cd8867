package io.emma.android.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Where a banner is placed. The defaults put it on every activity, with no offsets, at the end of
 * the content view.
 */
public class EMMABannerParams {

    private final List<Class> limitedTo;
    private final int offsetTop;
    private final int offsetBottom;
    private final int parentViewId;
    private final int indexIntoParent;

    private EMMABannerParams(Builder builder) {
        this.limitedTo = builder.limitedTo;
        this.offsetTop = builder.offsetTop;
        this.offsetBottom = builder.offsetBottom;
        this.parentViewId = builder.parentViewId;
        this.indexIntoParent = builder.indexIntoParent;
    }

    /**
     * Activities the params apply to; empty means all.
     */
    public List<Class> getLimitedTo() {
        return limitedTo;
    }

    public int getOffsetTop() {
        return offsetTop;
    }

    public int getOffsetBottom() {
        return offsetBottom;
    }

    /**
     * Id of the view the banner is added to; below 0 means none.
     */
    public int getParentViewId() {
        return parentViewId;
    }

    /**
     * Index inside the parent view; -1 adds the banner last.
     */
    public int getIndexIntoParent() {
        return indexIntoParent;
    }

    public static class Builder {

        private List<Class> limitedTo = new ArrayList<>();
        private int offsetTop = 0;
        private int offsetBottom = 0;
        private int parentViewId = -1;
        private int indexIntoParent = -1;

        public EMMABannerParams build() {
            return new EMMABannerParams(this);
        }
    }
}
