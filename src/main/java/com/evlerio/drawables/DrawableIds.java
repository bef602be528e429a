/*
 * Groups drawable resource ids as int constants in a nested class.
 */
package com.evlerio.drawables;

public final class DrawableIds {

    public static final class GeneralDrawableIds
    {
        public static final int general__shared__balloon_background;

        public static final int general__shared__balloon_indicator;

        public static final int general__shared__thumb_default_horz = 2131231426;

        public static final int general__shared__thumb_default_vert = 2131231427;

        public static final int general__shared__thumb_seek_vert = 2131231428;

        static {
            // Because these two are assigned in a static block, they are not compile-time
            // constants and are read at run time. The ids initialized inline are copied into
            // callers when those callers compile.
            general__shared__balloon_background = 2131231194;
            general__shared__balloon_indicator = 2131231195;
        }
    }
}
