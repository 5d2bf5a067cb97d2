package ru.pelraro.util.log;

public final class R {
    private R(){}
    public static final class styleable {
        public static final int[] SlideStackView = {
                0x7f04009f, 0x7f0400f1, 0x7f0400f2, 0x7f040191,
                0x7f0401d8, 0x7f0401fc, 0x7f040231, 0x7f040245,
                0x7f040246, 0x7f0402d3
        };
        public static final int SlideStackView_closedSlideVisibilityOffset = 0;
        public static final int SlideStackView_drawShadowForFirstSlide = 1;
        public static final int SlideStackView_drawShadowForLastSlide = 2;
        public static final int SlideStackView_lastSlideTransition = 3;
        public static final int SlideStackView_leftOverScrollInFling = 4;
        public static final int SlideStackView_multipleClosedSlideVisibilityOffset = 5;
        public static final int SlideStackView_rightOverScrollInFling = 6;
        public static final int SlideStackView_shadow = 7;
        public static final int SlideStackView_shadowRight = 8;
        public static final int SlideStackView_touchExtension = 9;

        private styleable(){}
    }

    public static final class attr {
        public static final int closedSlideVisibilityOffset = 0x7f04009f;
        public static final int drawShadowForFirstSlide = 0x7f0400f1;
        public static final int drawShadowForLastSlide = 0x7f0400f2;
        public static final int lastSlideTransition = 0x7f040191;
        public static final int leftOverScrollInFling = 0x7f0401d8;
        public static final int multipleClosedSlideVisibilityOffset = 0x7f0401fc;
        public static final int rightOverScrollInFling = 0x7f040231;
        public static final int shadow = 0x7f040245;
        public static final int shadowRight = 0x7f040246;
        public static final int touchExtension = 0x7f0402d3;

        private attr(){}
    }

    public static final class id {
        public static final int slide_stack_view_info = 0x7f0903c2;

        private id(){}
    }
}
