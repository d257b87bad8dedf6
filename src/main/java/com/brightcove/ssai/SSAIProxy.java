package com.brightcove.ssai;

import android.net.Uri;
import android.util.Pair;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.ssai.BrightcoveSSAI;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.controller.NoSourceFoundException;
import com.brightcove.player.controller.SourceSelector;
import com.brightcove.player.edge.BrightcoveTokenAuthorizer;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.VideoUtil;
import com.brightcove.ssai.data.model.SSAIWrapper;
import com.brightcove.ssai.data.source.SSAICallback;
import com.brightcove.ssai.data.source.VMAPHttpDataSource;
import com.brightcove.ssai.exception.InvalidVMAPException;
import com.brightcove.ssai.exception.NoVMAPSourceFoundException;
import com.brightcove.ssai.timeline.Timeline;
import com.brightcove.ssai.timeline.TimelineFactory;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Server Side Ad Insertion Proxy.
 *
 * @deprecated
 */
@Deprecated
class SSAIProxy {

    // Key-value targeting values.
    private final Map<String, String> mAdTargetingValues = new LinkedHashMap<>();
    /**
     * Extracts the Brightcove content URI from the VMAP xml.
     *
     * @param vmap VMAP xml.
     * @return      Brightcove content URI.
     * @throws InvalidVMAPException if the VMAP is not a Brightcove SSAI VMAP
     */
    private String getBrightcoveContentUri(VMAP vmap) throws InvalidVMAPException {
        String url = null;
        String errorString = "Invalid Brightcove SSAI VMAP." + // Prefix
                "Unable to find the content URI"; // Suffix
        // A missing extensions block, a missing BrightcoveSSAI extension and a null content URI
        // all end in InvalidVMAPException, so this never returns null.
        Extensions extensions = vmap.getExtensions();
        BrightcoveSSAI ssai = null;
        if (extensions != null) {
            ssai = extensions.getBrightcoveSSAI();
        }
        if (ssai != null) {
            url = ssai.getContentUri();
        }
        if (url == null) {
            throw new InvalidVMAPException(errorString);
        }
        return url;
    }
    /**
     * Appends audience segment targeting values to the given VMAP URI.
     *
     * @param vmapUri the VMAP URI to process.
     * @return a URI with audience segment targeting values appended
     */
    URI appendAudienceSegmentTargetingValuesToVMAP(URI vmapUri) {
        final Uri.Builder finalUrlBuilder = Uri.parse(vmapUri.toString()).buildUpon();
        for (Map.Entry<String, String> entry : mAdTargetingValues.entrySet()) {
            finalUrlBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
        }
        return URI.create(finalUrlBuilder.toString());
    }
    /**
     * <p>Requests a VMAP file from the given VMAP URI.</p>
     * <p>The SSAI manifest will be downloaded and the "content URI" will be extracted to
     * create a Video with the content URI, whose sources carry the VMAP URI.</p>
     *
     * @param vmapUri the VMAP URI.
     * @param createdCallback an interface to notify the status of the request.
     */
    void requestSSAI(final URI vmapUri, final SSAICallback<Pair<SSAIWrapper, Timeline>> createdCallback) {
        // The targeted URI is used only for this fetch. The values are read now, so a later
        // updateAdTargetingValues does not affect a request already started.
        URI finalVmap = appendAudienceSegmentTargetingValuesToVMAP(vmapUri);
        final VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
        vmapHttpDataSource.getVMAP(finalVmap, new SSAICallback<VMAP>() {
            @Override
            public void onSuccess(VMAP vmap) {
                try {
                    String contentUri = getBrightcoveContentUri(vmap);
                    Video video = Video.createVideo(contentUri);
                    for (SourceCollection sc : video.getSourceCollections().values()) {
                        for (Source s : sc.getSources()) {
                            // Stores the URI without targeting values. A later requestSSAI(Video,
                            // ...) appends the current values to it once, rather than on top of
                            // old ones.
                            s.getProperties().put("vmap", vmapUri.toString());
                        }
                    }

                    PreviewThumbnailUpdater previewThumbnailUpdater = new PreviewThumbnailUpdater();
                    previewThumbnailUpdater.update(video, vmap);

                    SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, video);
                    Pair<SSAIWrapper, Timeline> results = Pair.create(ssaiWrapper, TimelineFactory.create(ssaiWrapper));
                    createdCallback.onSuccess(results);
                } catch (Exception exception) {
                    createdCallback.onError(exception);
                }
            }

            @Override
            public void onError(Throwable error) {
                createdCallback.onError(error);
            }
        });
    }
    /**
     * Update or set Key-Value targeting values.
     *
     * @param values the targeting values appended to the VMAP URI as query parameters.
     */
    void updateAdTargetingValues(Map<String, String> values) {
        // Replaces instead of merging. An empty map removes all targeting from later requests.
        mAdTargetingValues.clear();
        mAdTargetingValues.putAll(values);
    }
    /**
     * <p>Requests a VMAP file leveraging a VMAP URI attached as a property in the
     * Source (e.g. video.getProperties().get("vmap").</p>
     * <p>The SSAI manifest will be downloaded and the "content URI" will be extracted to
     * update the selected Source with the content URI.</p>
     *
     * @param originalVideo is the source used to feed the playback experience. It will be
     *                      used as the video template.
     * @param selection the source selector required to extract the VMAP URI.
     * @param createdCallback an interface to notify the status of the request.
     */
    void requestSSAI(final Video originalVideo, final SourceSelector selection, final SSAICallback<Pair<SSAIWrapper, Timeline>> createdCallback) {
        try {
            // May throw NoSourceFoundException, which is passed to onError below.
            final Source selectedSource = selection.selectSource(originalVideo);
            // Get the VMAP url
            final Object vmap = selectedSource.getProperties().get("vmap");
            if (vmap == null) {
                throw new NoVMAPSourceFoundException("No VMAP property was found in the Source object");
            }
            // The "vmap" property may hold any object. Its toString must parse as a URI, or
            // URISyntaxException reaches onError.
            final URI vmapUri = appendAudienceSegmentTargetingValuesToVMAP(new URI(vmap.toString()));

            final VMAPHttpDataSource vmapHttpDataSource = new VMAPHttpDataSource();
            vmapHttpDataSource.getVMAP(vmapUri, new SSAICallback<VMAP>() {
                @Override
                public void onSuccess(VMAP vmap) {
                    try {
                        final String brightcoveContentUri = getBrightcoveContentUri(vmap);
                        final BrightcoveTokenAuthorizer authorizer = new BrightcoveTokenAuthorizer();
                        final String token = authorizer.findAuthorizationToken(originalVideo);
                        // Mutates the selected Source in place, so originalVideo itself now plays
                        // the content URI. The write is skipped when the URL already matches.
                        if (!brightcoveContentUri.equals(selectedSource.getUrl())) {
                            selectedSource.getProperties().put("url", brightcoveContentUri);
                        }
                        // If a token was found
                        if (token != null) {
                            // The token is looked up on originalVideo and applied back to it only
                            // when one was found.
                            authorizer.configure(originalVideo, token);
                        }
                        PreviewThumbnailUpdater previewThumbnailUpdater = new PreviewThumbnailUpdater();
                        previewThumbnailUpdater.update(originalVideo, vmap);

                        // Stripping out the captions here.
                        VideoUtil.removeSidecarClosedCaptionSources(originalVideo);

                        // Built from the mutated originalVideo, so the wrapper sees the new URL,
                        // the token and the updated thumbnails.
                        SSAIWrapper ssaiWrapper = SSAIWrapper.createWithStaticTimeline(vmap, originalVideo);
                        Pair<SSAIWrapper, Timeline> results = Pair.create(ssaiWrapper, TimelineFactory.create(ssaiWrapper));
                        createdCallback.onSuccess(results);
                    } catch (Exception exception) {
                        createdCallback.onError(exception);
                    }
                }

                @Override
                public void onError(Throwable error) {
                    createdCallback.onError(error);
                }
            });

        } catch (NoSourceFoundException | URISyntaxException exception) {
            createdCallback.onError(exception);
        }
    }
}
