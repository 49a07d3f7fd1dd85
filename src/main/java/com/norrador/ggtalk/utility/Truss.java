/*
 * Builds styled text in one SpannableStringBuilder and applies spans through a stack, so spans
 * nest. A push records where a span starts, and the matching pop attaches it from there to the
 * current end.
 */
package com.norrador.ggtalk.utility;

import android.text.SpannableStringBuilder;

import java.util.ArrayDeque;
import java.util.Deque;

import static android.text.Spanned.SPAN_INCLUSIVE_EXCLUSIVE;

/**
 * Builds styled text: a span pushed before some appended text covers that text once popped.
 */
public class Truss {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();
    private final Deque<Object[]> stack = new ArrayDeque<>();

    public Truss append(String text) {
        builder.append(text);
        return this;
    }

    public Truss pushSpan(Object span) {
        // The start offset is the text length at push time, stored boxed next to the span.
        stack.push(new Object[]{span, builder.length()});
        return this;
    }

    public Truss popSpan() {
        Object[] top = stack.pop();
        // Example: a push at length 3, then append("abc"), then pop puts the span over 3..6.
        // Popping with an empty stack throws, as ArrayDeque.pop does.
        builder.setSpan(top[0], (Integer) top[1], builder.length(), SPAN_INCLUSIVE_EXCLUSIVE);
        return this;
    }

    public CharSequence build() {
        // Spans still open when build is called end at the text's end.
        while (!stack.isEmpty()) {
            popSpan();
        }
        return builder;
    }
}
