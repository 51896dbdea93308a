/*
 * Loads feature flags from /etc/sapa_feature.xml and answers per-feature queries through
 * ApiLevelChecker. loadFeatureFile opens the file for parseFeatureStream, which expects a root
 * feed element. parseFeatures walks its children: readFeature turns each feature element into a
 * Feature, getFeatureIndex maps its name to a fixed position from 1 to 12, and skipElement passes
 * over any other element. If the file is absent or a read or parse error occurs, setDefaults
 * builds the list instead and enables the later flags according to the given API level.
 */
package com.samsung.android.sdk.professionalaudio;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

class XmlFeatureSet implements ApiLevelChecker{
	/**
	 * Holds 20 entries when parsed from the file or 32 when built by setDefaults; positions
	 * without a flag are null.
	 */
	private Vector<Feature> features;
    public XmlFeatureSet(int apiLevel) {
        loadFeatureFile(apiLevel);
    }

    @Override
    public boolean isApiLevelAllowed(int feature) {
        if (features == null) return false;
        // A null slot, or a position outside the list, gives false instead of an error.
        try {
        	Feature ret = features.get(feature);
        	if (ret==null) return false;
        	else return ret.enabled;
        } catch (IndexOutOfBoundsException e) {
        	return false;
        }
    }

	public boolean loadFeatureFile(int apiLevel) {
		// Stays true only when parsing succeeds; each fallback below clears it.
		boolean isLoadFile = true;
		File xmlFile = new File("/etc/sapa_feature.xml");
		BufferedInputStream buffis = null;
        try {            
			buffis = new BufferedInputStream(new FileInputStream(xmlFile));
			features = parseFeatureStream(buffis);
        } catch (FileNotFoundException  e) {
            // FileNotFoundException is a subclass of IOException, so it must be caught first to
            // log its own message.
            Log.i("JAM", "feature file is not existed on your device. Default setting will be set.");
            setDefaults(apiLevel);
            isLoadFile = false;
        } catch (XmlPullParserException e) {
            Log.i("JAM", "feature parsing error. Default setting will be set.");
            setDefaults(apiLevel);
            isLoadFile = false;
        } catch (IOException e) {
            Log.i("JAM", "feature io error. Default setting will be set.");
            setDefaults(apiLevel);
            isLoadFile = false;
		} finally {
			if(buffis != null){
				try {
					buffis.close();
				} catch (IOException e) {
					Log.i("JAM", "feature io error.. Default setting will be set.");
					// A close failure also resets to defaults and replaces any parsed list, while
					// the returned flag keeps its value.
					setDefaults(apiLevel);
				}
			}
		}
        return isLoadFile;
    }

    private Vector<Feature> parseFeatureStream(InputStream in) throws XmlPullParserException, IOException {
        try {
            XmlPullParser parser = Xml.newPullParser();
            // With namespace processing off, require matches tag names exactly as written.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect it from the stream.
            parser.setInput(in, null);
            // Moves to the root start tag, which parseFeatures then requires to be named feed.
            parser.nextTag();
            return parseFeatures(parser);
        } finally {
            in.close();
        }
    }
    
    /**
     * Passed to require, where null means the namespace is not checked.
     */
    private static final String namespace = null;
    private Vector<Feature> parseFeatures(XmlPullParser parser) throws XmlPullParserException, IOException {
        Vector<Feature> newFeatures = new Vector<Feature>(20);
		
		int index = 0;
		newFeatures.setSize(20);

        parser.require(XmlPullParser.START_TAG, namespace, "feed");
        // The loop stops at the closing feed tag, because readFeature and skipElement each consume
        // a whole child element; text and other events are skipped.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();

            if (name != null && name.equals("feature")) {
            	Feature newFeature = readFeature(parser);
				// A repeated name overwrites its earlier entry, and the last unknown name decides
				// what isApiLevelAllowed(0) reports.
				index = getFeatureIndex(newFeature.name);
				try{
					// set replaces the null placeholder without shifting other entries.
					// Unknown names get index 0.
					newFeatures.set(index, newFeature);
				} catch (ArrayIndexOutOfBoundsException e){
					//In case of uncommon, set and assign Feature
					if(index > newFeatures.size()){
						newFeatures.setSize(index);
						newFeatures.add(index, newFeature);
					}
				}
            } else {
                skipElement(parser);
            }
        }
        return newFeatures;
    }
    
    private void setDefaults(int apiLevel) {
        // Uses the same insert pattern as the meta-data reader: twelve inserts into 20 nulls leave
        // the flags at 1 to 12 and 32 entries in all.
        Vector<Feature> newFeatures = new Vector<Feature>(20);
        
		newFeatures.setSize(20);
        
        //initialize using current SDK
        newFeatures.add(1, new Feature("support_low_latency",false));
        newFeatures.add(2, new Feature("support_mid_latency",false));
        newFeatures.add(3, new Feature("support_high_latency",false));
        newFeatures.add(4, new Feature("support_capture_device",false));
        newFeatures.add(5, new Feature("support_dummy_mode",false));
        newFeatures.add(6, new Feature("support_playback_device",false));
        newFeatures.add(7, new Feature("support_boost_mode",false));
        newFeatures.add(8, new Feature("support_samplerate_48000",false));
        newFeatures.add(9, new Feature("support_samplerate_44100",false));
        // For example, apiLevel 3 enables in_out_ports and idle_power_saving_mode but leaves
        // internal_client false; flags 1 to 9 are false at any level.
        if(apiLevel>=2) newFeatures.add(10, new Feature("support_in_out_ports",true));
        else newFeatures.add(10, new Feature("support_in_out_ports",false));
        if(apiLevel>=3) newFeatures.add(11, new Feature("support_idle_power_saving_mode",true));
        else newFeatures.add(11, new Feature("support_idle_power_saving_mode",false));
        if(apiLevel>=4) newFeatures.add(12, new Feature("support_internal_client",true));
        else newFeatures.add(12, new Feature("support_internal_client",false));
        
        features = newFeatures;
    }

	/**
	 * Positions match those used by setDefaults. Names are compared exactly, case included, and
	 * any other name maps to 0. name is never null here because readFeature rejects a missing
	 * attribute.
	 */
	private int getFeatureIndex(String name) {
		if(name.compareTo("support_low_latency")==0) return 1;
		else if(name.compareTo("support_mid_latency")==0) return 2;
		else if(name.compareTo("support_high_latency")==0) return 3;
		else if(name.compareTo("support_capture_device")==0) return 4;
		else if(name.compareTo("support_dummy_mode")==0) return 5;
		else if(name.compareTo("support_playback_device")==0) return 6;
		else if(name.compareTo("support_boost_mode")==0) return 7;
		else if(name.compareTo("support_samplerate_48000")==0) return 8;
		else if(name.compareTo("support_samplerate_44100")==0) return 9;
		else if(name.compareTo("support_in_out_ports")==0) return 10;
		else if(name.compareTo("support_idle_power_saving_mode")==0) return 11;
		else if(name.compareTo("support_internal_client")==0) return 12;
		else return 0;
	}
    
    /**
     * Reads one feature element whose name and value attributes are both required; a missing
     * attribute throws, which makes loadFeatureFile fall back to defaults.
     */
    private Feature readFeature(XmlPullParser parser) throws XmlPullParserException, IOException {
        String name = "";
        boolean value = false;
        String stringValue = "";
        parser.require(XmlPullParser.START_TAG, namespace, "feature");
        String tag = parser.getName();
        if(tag.equals("feature"))
        {
            name = parser.getAttributeValue(null, "name");
            stringValue = parser.getAttributeValue(null, "value");
            if (name == null || stringValue == null) {
                throw new XmlPullParserException("feature attribute missing", parser, null);
            }
            // nextTag skips whitespace but throws on text or a child element, so a feature element
            // must be empty apart from whitespace.
            parser.nextTag();
        }
        parser.require(XmlPullParser.END_TAG, namespace, "feature");
        // Only the exact lowercase text true enables the flag; any other value, such as TRUE or 1,
        // gives false.
        if(stringValue.contentEquals("true")){
        	value = true;
        } else{
        	value = false;
        }
        return new Feature(name,value);
    }

    /**
     * Consumes the current element and all of its descendants by counting depth. For <a><b/></a>,
     * the start of b raises the depth to 2, its end lowers it to 1, and the end of a brings it to
     * 0 and stops.
     */
    private void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException{
    	int depth = 0;
    	// Must be called while positioned on a start tag.
    	if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
    	depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }        
    }
}
