/*
 * On START_COMPANION it reads the VAST companion from the event. If the companion has a static
 * resource URI, it puts a fresh ImageView in every registered container and loads the image on a
 * background thread of its own. On END_COMPANION every container is emptied. Both listeners share
 * the container list, and only the add and clear methods change it.
 */
package com.brightcove.ssai.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.brightcove.iab.vast.Companion;
import com.brightcove.player.event.AbstractComponent;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventType;
import com.brightcove.player.event.ListensFor;

import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the static image of a companion ad in the registered containers while its ad plays, and
 * removes it when the ad ends.
 */
@ListensFor(events = {EventType.START_COMPANION, EventType.END_COMPANION})
public class CompanionAdHandler extends AbstractComponent {

    private final Context mContext;
    private final List<ViewGroup> mCompanionContainers = new ArrayList<>();

    public CompanionAdHandler(Context context, EventEmitter eventEmitter) {
        super(eventEmitter, CompanionAdHandler.class);
        mContext = context;

        addListener(EventType.START_COMPANION, event -> {
            // A missing companion or static resource shows nothing and leaves the containers as
            // they were.
            Companion companion = (Companion) event.getProperties().get("vastCompanion");
            URI imageUri = companion == null || companion.getStaticResource() == null
                    ? null : companion.getStaticResource().getTextAsUri();
            if (imageUri != null) {
                for (ViewGroup container : mCompanionContainers) {
                    showImage(container, imageUri);
                }
            }
        });
        addListener(EventType.END_COMPANION, event -> {
            for (ViewGroup container : mCompanionContainers) {
                container.removeAllViews();
            }
        });
    }

    // Containers added after a START_COMPANION show only the next companion.
    public void addCompanionContainer(ViewGroup companionContainer) {
        mCompanionContainers.add(companionContainer);
    }

    // Views already shown stay in the cleared containers, since END_COMPANION then reaches none of
    // them.
    public void clearCompanionContainers() {
        mCompanionContainers.clear();
    }

    private void showImage(ViewGroup container, URI imageUri) {
        ImageView imageView = new ImageView(mContext);
        // Emptying the container first keeps one image per container.
        container.removeAllViews();
        container.addView(imageView);
        new Thread(() -> {
            try (InputStream stream = imageUri.toURL().openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(stream);
                // The network read stays off the main thread, and the bitmap is set through post
                // on the view's thread. A null from decodeStream leaves the view blank.
                imageView.post(() -> imageView.setImageBitmap(bitmap));
            } catch (Exception e) {
                // A companion image that cannot be loaded leaves its container empty.
            }
        }).start();
    }
}
