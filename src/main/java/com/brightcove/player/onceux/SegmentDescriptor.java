/*
 * An immutable value holder: all four fields are final and set only in the constructor.
 */
package com.brightcove.player.onceux;

/**
 * One content or ad segment of a timeline: where it sits in the content, how long it lasts, and
 * the binding it came from.
 */
public class SegmentDescriptor {

    public enum Type {
        AD, CONTENT
    }

    private final Type type;
    private final int contentPosition;
    private final int duration;
    /**
     * Typed as Object, so the caller casts it to the binding type it expects.
     */
    private final Object binding;

    /**
     * For segments with no binding; getBinding then returns null.
     */
    public SegmentDescriptor(Type type, int contentPosition, int duration) {
        this(type, contentPosition, duration, null);
    }

    public SegmentDescriptor(Type type, int contentPosition, int duration, Object binding) {
        this.type = type;
        this.contentPosition = contentPosition;
        this.duration = duration;
        this.binding = binding;
    }

    public Type getType() {
        return type;
    }

    public int getContentPosition() {
        return contentPosition;
    }

    public int getDuration() {
        return duration;
    }

    public Object getBinding() {
        return binding;
    }
}
