package com.brightcove.player.onceux.vmap;

import android.util.SparseArray;

import com.brightcove.iab.common.Extensions;
import com.brightcove.iab.impl.XppBase;
import com.brightcove.iab.ssai.UnicornImpression;
import com.brightcove.iab.vast.Ad;
import com.brightcove.iab.vast.Companion;
import com.brightcove.iab.vast.CompanionAds;
import com.brightcove.iab.vast.Creative;
import com.brightcove.iab.vast.Impression;
import com.brightcove.iab.vast.InLine;
import com.brightcove.iab.vast.Linear;
import com.brightcove.iab.vast.Tracking;
import com.brightcove.iab.vast.VAST;
import com.brightcove.iab.vast.VideoClicks;
import com.brightcove.iab.vmap.AdBreak;
import com.brightcove.iab.vmap.AdSegment;
import com.brightcove.iab.vmap.AdSource;
import com.brightcove.iab.vmap.VASTAdData;
import com.brightcove.iab.vmap.VASTData;
import com.brightcove.iab.vmap.VMAP;
import com.brightcove.player.onceux.SegmentDescriptor;
import com.brightcove.player.onceux.Trigger;
import com.brightcove.player.onceux.TriggerType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Responsible for generating a SparseArray containing Trigger instances created from a custom index 
 * list of segment descriptors.
 */
public class TriggerMapGenerator {
    
    /**
     * Not referenced in this class.
     */
    private final String TAG = this.getClass().getSimpleName();
    
    /**
     * Keys are stitched positions and values are the triggers at that position, kept in the order
     * they were registered.
     */
    private SparseArray<List<Trigger>> triggerMap = new SparseArray<List<Trigger>>();
    
    /**
     * A TriggerMapGenerator constructor.
     * 
     * @param vmap The VMAP xml binding instance.
     * @param segmentDescriptors A SparseArray containing segment descriptors 
     *   aligned to the original requested video once traversal indexes.
     * @param stitchedAdBreaks A Map containing AdBreak instances mapped to stitched 
     *   presentation positions(offsets).
     */
    public TriggerMapGenerator(VMAP vmap, SparseArray<SegmentDescriptor> segmentDescriptors, Map<AdBreak, Integer> stitchedAdBreaks) {
        
        Extensions extension;
        SegmentDescriptor segDescriptor;

        if ((extension = vmap.getExtensions()) != null && extension.getContentImpressions() != null) {
            for (UnicornImpression uniImp: extension.getContentImpressions().getImpressionList()) {
                // The content impression time is multiplied by 1000 to match the units of the
                // other map keys, so 12 becomes 12000.
                createTrigger(uniImp, TriggerType.SEND_IMPRESSION, uniImp.getTimeAsInt() * 1000);
            }
        }
        
        // Only AD descriptors produce triggers here. Content descriptors add nothing, but they
        // still count toward the end-of-timeline position.
        for (int i = 0; i < segmentDescriptors.size(); i++) {       
            segDescriptor = segmentDescriptors.valueAt(i);           
            if (segDescriptor.getType() == SegmentDescriptor.Type.AD) {
                AdSegment adSegment = (AdSegment)segDescriptor.getBinding();
                // The segment triggers use the descriptor key as the segment start and key plus
                // duration as its end. For key 30000 and duration 15000, the end trigger sits at
                // 45000.
                createTrigger(adSegment, TriggerType.START_AD_SEGMENT, segmentDescriptors.keyAt(i));
                for (AdBreak adBreak: adSegment.getAdWrappers()) {               
                    switch (adBreak.getTypeAsEnum()) {
                    case LINEAR:
                        processLinearAdBreak(adBreak, stitchedAdBreaks);
                        break;
                    default:
                        String error = "Unsupported  breakType attribute value: %s.  Element ignored.";
                        error = String.format(error, adBreak.getBreakType());
                        break;
                    }
                }
                createTrigger(adSegment, TriggerType.END_AD_SEGMENT, 
                        segmentDescriptors.keyAt(i) + segDescriptor.getDuration());
            }
        }
        
        // Insert dummy end-of-timeline trigger.
        int lastIndex = segmentDescriptors.size() - 1;
        // At least one descriptor is required. The end trigger sits at the last descriptor's key
        // plus its duration, so it follows on from the final segment whatever its type.
        int endTime = segmentDescriptors.keyAt(lastIndex) + segmentDescriptors.valueAt(lastIndex).getDuration();
        createTrigger(vmap, TriggerType.END_DYNAMIC_VIDEO, endTime);
    }

    /**
     * Returns the generated Trigger map.
     * 
     * @return SparseArray A SparseArray containing lists of Trigger instances mapped to their
     *   stitched positions.
     */
    public SparseArray<List<Trigger>> getTriggerMap() {
        return triggerMap;
    }
    
    /**
     * Create a Trigger instance and register it.
     * 
     * @param xppBase A xml binding instance.
     * @param triggerType The Trigger type.
     * @param stitchedPosition The stitched position.
     */
    private void createTrigger(XppBase xppBase, TriggerType triggerType, int stitchedPosition) {
        registerTrigger(new TriggerImpl(xppBase, triggerType, stitchedPosition));
    }
    
    /**
     * Iterates over the Ads within the AdBreak's AdSource to generate and
     * register Trigger instances for the Ad, Creative, Linear, TrackingEvent, VideoClicks,
     * CompanionAd, and related inner binding instances.
     * 
     * @param adBreak The AdBreak data model object.
     * @param wrapper The Wrapper containing the AdBreak and the current stitched position.
     */
    private void processAdSource(AdBreak adBreak, Wrapper wrapper) {
        
        VAST vast;
        AdSource adSource;        
      
        if ((adSource = adBreak.getAdSource()) != null) {
            VASTData vastData = adSource.getVASTData();
            if (vastData != null) {
                vast = vastData.getVAST();
            } else {
                VASTAdData vastAdData = adSource.getVASTAdData();
                vast = (vastAdData != null) ? vastAdData.getVAST() : null;
            }
            
            if (vast != null) {
                for (Ad ad: vast.getAdList()) {  
                    Ad.Type adType = ad.getType();
                    // Ads without a type get no triggers at all.
                    if (adType == null) {
                        continue;
                    }
                    switch (adType) {
                    case IN_LINE:
                        // START_AD takes the position before the InLine creatives advance the
                        // wrapper. END_AD takes the position after, so together they span every
                        // linear in this ad.
                        createTrigger(ad, TriggerType.START_AD, wrapper.getStitchedPosition());
                        processInLine(ad, wrapper);
                        createTrigger(ad, TriggerType.END_AD, wrapper.getStitchedPosition());
                        break;
                    default:
                        break;
                    }
                }
            }
        }
    }
    
    /**
     * Process trigger map generation for beacons.
     * 
     * @param tracking The Tracking data model object.
     * @param duration The duration of the media.
     * @param positionOffset The position offset.
     */
    private void processBeacon(Tracking  tracking, int duration, int positionOffset) {
        
        /** {@link com.brightcove.player.onceux.Trigger#getStitchedPosition()} */
        int stitchedPosition;        
        int offsetPosition;
        
        switch (tracking.getEventAsEnum()) {
        case START:
        case CREATIVE_VIEW:
            stitchedPosition = positionOffset;
            break;
            
        case FIRST_QUARTILE:
            // Integer division truncates. For a duration of 30000 the quartile beacons land at
            // offset plus 7500, 15000 and 22500.
            stitchedPosition = positionOffset + duration / 4;
            break;
            
        case MIDPOINT:
            stitchedPosition = positionOffset + duration / 2;
            break;
            
        case THIRD_QUARTILE:
            // Multiplying before dividing keeps more precision. For a duration of 10 this gives 7,
            // where dividing first would give 6.
            stitchedPosition = positionOffset + (duration * 3 / 4);
            break;
        case COMPLETE:
            stitchedPosition = positionOffset + duration;
            break;
            
        case PROGRESS:
            offsetPosition = tracking.getOffsetAsPosition();
            if (offsetPosition >= 0) {
                stitchedPosition = positionOffset + offsetPosition;
                break;
            }
            // A negative offset falls through and is treated as unsupported.
            
        default:
            stitchedPosition = -1;
            break;
        }
        // Events that map to -1, whether unsupported or a negative progress offset, register no
        // beacon.
        if (stitchedPosition >= 0) { 
            createTrigger(tracking, TriggerType.SEND_TRACKING_BEACON, stitchedPosition);
        }
    }
    
    /**
     * Generate triggers for companianAds: start and end trigger for each Companion element.
     * 
     * @param companionAds The CompanionAds data model object.
     * @param startPosition The start position.
     * @param endPosition The end position.
     */
    private void processCompanionAds(CompanionAds companionAds, int startPosition, int endPosition) {
        // A companion needs a strictly positive span. This skips companions that come before any
        // linear in the same InLine.
        if ((endPosition - startPosition) > 0) {
            for (Companion companion: companionAds.getCompanionList()) {
                createTrigger(companion, TriggerType.START_COMPANION, startPosition);
                createTrigger(companion, TriggerType.END_COMPANION, endPosition);
            }
        }
    }
    
    /**
     * Processes the InLine element within an Ad element.
     * 
     * @param ad The Ad data model object.
     * @param wrapper The Wrapper object.
     */
    private void processInLine(Ad ad, Wrapper wrapper) {
        switch (ad.getType()) {
        case IN_LINE:
            InLine inLine = ad.getInLine();
            int startStitchedPosition;
            int endStitchedPosition;
            
            // Process Impression events...
            for (Impression impression: inLine.getImpressionList()) {
                processImpression(impression, wrapper);
            }
            
            // Process Creative elements...
            startStitchedPosition = wrapper.getStitchedPosition();
            // End starts equal to start, so a companion listed before any linear gets a zero span
            // and no triggers.
            endStitchedPosition = startStitchedPosition;
            for (Creative creative: inLine.getCreatives()) {              
                switch (creative.getType()) {
                case LINEAR:
                    Linear linear = creative.getLinear();
                    // Companions take the span of the most recent linear before them in creative
                    // order.
                    startStitchedPosition = wrapper.getStitchedPosition();
                    endStitchedPosition = startStitchedPosition + linear.getDurationAsPosition();
                    createTrigger(linear, TriggerType.START_LINEAR, wrapper.getStitchedPosition());
                    // Beacons and click triggers must be registered before the wrapper advances.
                    // They are measured from this linear's start.
                    processLinear(linear, wrapper);
                    // Advancing the shared wrapper makes the next linear, and later ads in the
                    // same break, start where this one ends.
                    wrapper.setStitchedPosition(wrapper.getStitchedPosition() + linear.getDurationAsPosition());
                    createTrigger(linear, TriggerType.END_LINEAR, wrapper.getStitchedPosition());
                    break;
                case COMPANION_ADS:
                    processCompanionAds(creative.getCompanionAds(), startStitchedPosition, endStitchedPosition);
                    break;
                default:
                    break;
                }
            }
            break;
        default:
            break;
        }    
    }

    /**
     * Process trigger map generation for impressions.
     * 
     * @param impression The Impression data model object.
     * @param wrapper The Wrapper object.
     */
    private void processImpression(Impression impression, Wrapper wrapper) {
        createTrigger(impression, TriggerType.SEND_IMPRESSION, wrapper.getStitchedPosition());    
    }

    /**
     * Process trigger map generation for Linear.
     * 
     * @param linear The Linear data model object.
     * @param wrapper The Wrapper object.
     */
    private void processLinear(Linear linear, Wrapper wrapper) {
        List<Tracking> trackingEvents;
        int duration = linear.getDurationAsPosition();
        // A linear with zero or negative duration gets no beacons and no click trigger, though its
        // start and end triggers are still registered.
        if (duration > 0) {
            trackingEvents = linear.getTrackingEvents();
            for (Tracking tracking: trackingEvents) {
                processBeacon(tracking, duration, wrapper.getStitchedPosition());
            }
            processVideoClicks(linear, wrapper);
        }
    }
    
    /**
     * Create Trigger instance for VideoClicks associated with Linear element, but only
     * if a ClickThrough or ClickTracking element exists.
     * 
     * @param linear The Linear data model object.
     * @param wrapper The Wrapper object.
     */
    private void processVideoClicks(Linear linear, Wrapper wrapper) {
        VideoClicks videoClicks = linear.getVideoClicks();
        if (videoClicks != null) {
            // A VideoClicks element with neither a click-through nor any click tracking gets no
            // trigger.
            if (videoClicks.getClickThrough() != null || videoClicks.getClickTrackingList().size() > 0) { 
                createTrigger(videoClicks, TriggerType.CLICK_THROUGH_LINEAR, wrapper.getStitchedPosition());
            }
        }
    }
    
    /**
     * Processes inLine linear ad break.
     * 
     * @param adBreak The AdBreak data model object.
     * @param stitchedAdBreaks A Map containing AdBreak instances mapped to stitched 
     *   presentation positions(offsets).
     */
    private void processLinearAdBreak(AdBreak adBreak, Map<AdBreak, Integer> stitchedAdBreaks) {    
        int stitchedPosition;
        Wrapper wrapper = new Wrapper();
        wrapper.setAdBreak(adBreak);
        // Every linear AdBreak must have an entry in stitchedAdBreaks. The value is unboxed to int
        // with no default.
        stitchedPosition = stitchedAdBreaks.get(adBreak);
        wrapper.setStitchedPosition(stitchedPosition);    
        createTrigger(adBreak, TriggerType.START_AD_BREAK, stitchedPosition);
        processAdSource(adBreak, wrapper);
        // The break end comes from the AdBreak's own duration, not from the sum of its linear
        // durations.
        createTrigger(adBreak, TriggerType.END_AD_BREAK, stitchedPosition + adBreak.getDuration());
    }
    
    /**
     * Register the Trigger object in the trigger map.
     * 
     * @param trigger The Trigger object.
     */
    private void registerTrigger(Trigger trigger) {
        int stitchedPosition = trigger.getStitchedPosition();
        // A new list is supplied as the default and then put back, so the first trigger at a
        // position creates the entry. Later triggers at that position are appended after it.
        List<Trigger> triggers = triggerMap.get(stitchedPosition, new ArrayList<Trigger>());
        triggers.add(trigger);
        triggerMap.put(stitchedPosition, triggers);
    }
    
    /**
     * A helper wrapper for passing AdBreak and stitchedPosition. 
     */
    class Wrapper {
        private AdBreak adBreak;
        private int stitchedPosition;
        
        private Wrapper() {}
        
        public AdBreak getAdBreak() {
            return adBreak;
        }
        
        public void setAdBreak(AdBreak adBreak) {
            this.adBreak = adBreak;
        }
        
        public int getStitchedPosition() {
            return stitchedPosition;
        }
        
        public void setStitchedPosition(int stitchedPosition) {
            this.stitchedPosition = stitchedPosition;
        }
    }
}
