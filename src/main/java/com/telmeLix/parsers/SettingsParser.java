/*
 * Reads the bundled telmeLixSettings.xml asset with SAX and pushes every setting into the
 * Constants singleton and its static lists of toolbar (icon resource id, action id) pairs.
 * loadSettings wires this handler into a ParserAdapter. For each element, startElement opens a
 * fresh text buffer, characters fills it, and endElement stores the text and acts on the element
 * name. Some branches read state set by earlier elements, so element order in the XML affects the
 * result: duplicate depends on singlePhoto, and aspect depends on how many aspects came before.
 */
package com.telmeLix.parsers;

import android.content.Context;
import android.util.Pair;

import com.telmeLix.helpers.appHelpers.TelmeLix;
import com.telmeLix.models.Constants;
import com.telmeLix.models.Font;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.ParserAdapter;

public class SettingsParser extends DefaultHandler {
	Context context;
	public SettingsParser(Context c){
		context = c;
	}
	/**
	 * Text of the element being parsed. It is replaced at every startElement, so it holds only the
	 * characters seen since the most recent opening tag; only leaf elements yield their full text.
	 */
	StringBuffer currentValue = null;
	public float currentX;
	boolean isFigureOK = false;
	//flags
	boolean isAspectIn = false;
	/**
	 * Ensures the trash entries from the singlePhoto branch are added at most once per parser
	 * instance.
	 */
	boolean isTrashAlredyHere = false;

	public Pair<Float,Float> currentDot;
	@Override
    public void startElement(String uri, String localName,
                             String qName, Attributes attributes)
            throws SAXException {
        // The buffer must be reset here rather than in endElement so that text between sibling
        // tags does not leak into the next element's value.
        this.currentValue = new StringBuffer();
        int length = attributes.getLength();
        if(localName.equals("figures")){
        	
        }
        else if(localName.equals("font")){
        	// Font attributes are read in document order, and a Font is created when file is met.
        	// The name attribute must therefore come before file, or the font gets the empty name.
        	// Each file attribute adds one more Font.
        	String fontName = "";
        	for(int i=0;i<length; i++){
        		String name = attributes.getQName(i);
        		if(name.equals("name"))fontName = attributes.getValue(i);
        		else if(name.equals("file")){
        			String fontFile = attributes.getValue(i);
        			Font f = new Font(fontName,fontFile);
        			Constants.getInstance(context).getFonts().add(f);
        		}
        	}
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
    	// Every element's raw text is stored under its local name before any special handling,
    	// including container elements whose buffered text is only whitespace.
    	Constants.getInstance(context).putValue(localName, currentValue.toString());
    	// Flags compare against exactly "YES", so "yes" or "Yes" count as false. Element names are
    	// matched case-insensitively except background, which must match exactly.
    	if(localName.equals("background")){
    		// formatCount is raised once per entry added to formatResIDs, so the two stay equal in
    		// length for the entries added here. mainCount does the same for mainResIDs.
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).formatCount++;
    			Constants.formatResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_bgd", "drawable", context.getPackageName()),TelmeLix.BACKGROUND));
    		}
    		Constants.getInstance(context).setBackground(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("frame")){
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).formatCount++;
    			Constants.formatResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_frame", "drawable", context.getPackageName()),TelmeLix.FRAME));
    		}
    		Constants.getInstance(context).setFrame(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("photo")){
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).mainCount++;
    			Constants.mainResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_photo", "drawable", context.getPackageName()),TelmeLix.PHOTO));
    		}
    		Constants.getInstance(context).setPhoto(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("stickers")){
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).mainCount++;
    			Constants.mainResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_sticker", "drawable", context.getPackageName()),TelmeLix.STICKERS));
    		}
    		Constants.getInstance(context).setStickers(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("text")){
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).mainCount++;
    			Constants.mainResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_text", "drawable", context.getPackageName()),TelmeLix.TEXT));
    		}
    		Constants.getInstance(context).setText(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("draw")){
    		// Enabling draw adds one main-toolbar entry plus six drawing-toolbar entries.
    		// drawResIDs has no matching counter.
    		if(currentValue.toString().equals("YES")){
    			Constants.getInstance(context).mainCount++;
    			Constants.mainResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()),TelmeLix.DRAW));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_draw", "drawable", context.getPackageName()),TelmeLix.BRUSH));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_pick_color", "drawable", context.getPackageName()),TelmeLix.DRAW_COLOR));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_eraser", "drawable", context.getPackageName()),TelmeLix.ERASE));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_undo_button_disabled", "drawable", context.getPackageName()),TelmeLix.UNDO));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_redo_button_disabled", "drawable", context.getPackageName()),TelmeLix.REDO));
    			Constants.drawResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),TelmeLix.CLEAR));
    		}
    		Constants.getInstance(context).setDraw(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("singlePhoto")){
    		try{
	    		Constants.getInstance(context).setSinglePhoto(currentValue.toString().equals("YES"));
	        	if(!currentValue.toString().equals("YES")){
	        		Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()),TelmeLix.ADD));
	        		Constants.getInstance(context).photoCount++;
	        		if(!isTrashAlredyHere){
		        		Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),TelmeLix.TRASH));
		        		Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),TelmeLix.TRASH));
		        		Constants.getInstance(context).photoCount++;
		        		isTrashAlredyHere = true;
	        		}
	        	}
	        	Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_filter", "drawable", context.getPackageName()),TelmeLix.FILTER));
	        	Constants.getInstance(context).photoCount++;
	        	Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_add", "drawable", context.getPackageName()),TelmeLix.ADD));
	        	Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_edit", "drawable", context.getPackageName()),TelmeLix.EDIT));
	        	if(!isTrashAlredyHere){
	        		Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_trash", "drawable", context.getPackageName()),TelmeLix.TRASH));
	        		isTrashAlredyHere = true;
	        	}
    		}catch(NumberFormatException e){
    			Constants.getInstance(context).setSinglePhoto(true);
    		}
    	}
    	else if(localName.equalsIgnoreCase("flip")){
    		if(currentValue.toString().equals("YES")){
    			// Two entries go into each of the photo and sticker lists, so photoCount rises by
    			// 2 to match photoResIDs.
    			Constants.getInstance(context).photoCount+=2;
    			Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()),TelmeLix.FLIPX));
    			Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()),TelmeLix.FLIPY));
    			Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_flip_y", "drawable", context.getPackageName()),TelmeLix.FLIPX));
    			Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_flip_x", "drawable", context.getPackageName()),TelmeLix.FLIPY));
    		}
    		Constants.getInstance(context).setFlip(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("duplicate")){
    		if(currentValue.toString().equals("YES")){
    			// Reads the singlePhoto value stored earlier. The singlePhoto element must
    			// therefore appear before duplicate in the XML for this check to see the file's
    			// setting. The sticker toolbar gets the duplicate entry either way.
    			if(!Constants.getInstance(context).isSinglePhoto()){
    				Constants.getInstance(context).photoCount++;
    				Constants.photoResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()),TelmeLix.DUPLICATE));
    			}
    			Constants.stickersResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_duplicate", "drawable", context.getPackageName()),TelmeLix.DUPLICATE));
    		}
    		Constants.getInstance(context).setDuplicate(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("collage")){
    		Constants.getInstance(context).setFreeEdit((currentValue.toString().equals("YES")));
    	}
    	else if(localName.equalsIgnoreCase("blender")){
    		Constants.getInstance(context).setBlender((currentValue.toString().equals("YES")));
    	}
    	else if(localName.equalsIgnoreCase("mirror")){
    		Constants.getInstance(context).setMirror((currentValue.toString().equals("YES")));
    	}
    	else if(localName.equalsIgnoreCase("pip")){
    		Constants.getInstance(context).setPip((currentValue.toString().equals("YES")));
    	}
    	else if(localName.equalsIgnoreCase("faceSwap")){
    		Constants.getInstance(context).setFaceSwap((currentValue.toString().equals("YES")));
    	}
    	else if(localName.equalsIgnoreCase("splash")){
    		Constants.getInstance(context).setSplash(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("collageNEW")){
    		Constants.getInstance(context).setCollage(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("backgroundEraser")){
    		Constants.getInstance(context).setBackgroundEraser(currentValue.toString().equals("YES"));
    	}
    	else if(localName.equalsIgnoreCase("lockedFrames")){
    		try{
    			// Non-numeric or empty text, such as whitespace around the number, falls back to
    			// 1. The same fallback is used by the other locked and dailyUnlock counts below.
    			Constants.getInstance(context).setLockedFrames(Integer.parseInt(currentValue.toString()));
    		}catch(NumberFormatException e){
    			Constants.getInstance(context).setLockedFrames(1);
    		}
    	}
    	else if(localName.equalsIgnoreCase("lockedFramesResizable")){
    		try{
    			Constants.getInstance(context).setLockedFramesResizable(Integer.parseInt(currentValue.toString()));
    		}catch(NumberFormatException e){
    			Constants.getInstance(context).setLockedFramesResizable(1);
    		}
    	}
		else if(localName.equalsIgnoreCase("lockedPaterns")){
			try{
				Constants.getInstance(context).setLockedPatterns(Integer.parseInt(currentValue.toString()));
			}catch(NumberFormatException e){
				Constants.getInstance(context).setLockedPatterns(1);
			}
		}
		else if(localName.equalsIgnoreCase("lockedStickers")){
			try{
				Constants.getInstance(context).setLockedStickers(Integer.parseInt(currentValue.toString()));
			}catch(NumberFormatException e){
				Constants.getInstance(context).setLockedStickers(1);
			}
		}
		else if(localName.equalsIgnoreCase("dailyUnlock")){
			try{
				Constants.getInstance(context).setDialyUnlock(Integer.parseInt(currentValue.toString()));
			}catch(NumberFormatException e){
				Constants.getInstance(context).setDialyUnlock(1);
			}
		}
		else if(localName.equalsIgnoreCase("selectedFontColor")){
			// Colour strings are stored as raw text; nothing in this handler checks their format.
			Constants.getInstance(context).setSelectedFontColor(currentValue.toString());
		}
    	else if(localName.equalsIgnoreCase("aspect")){
    		// Every aspect value is appended, including repeats. The aspect entry joins the format
    		// toolbar only when the list reaches two items. For example, with "1:1" then "4:3",
    		// the second element adds ASPECT and raises formatCount by 1, and a third adds nothing
    		// more.
    		Constants.getInstance(context).getAspects().add(currentValue.toString());
    		if(!isAspectIn && Constants.getInstance(context).getAspects().size()>=2){
    			Constants.formatResIDs.add(new Pair<Integer,Integer>(context.getResources().getIdentifier("icon_aspect_1_1", "drawable", context.getPackageName()),TelmeLix.ASPECT));
	    		isAspectIn = true;
	    		Constants.getInstance(context).formatCount++;
    		}
    	}
    	else if(localName.equalsIgnoreCase("color")){
    		// Colours accumulate in document order with no de-duplication.
    		Constants.getInstance(context).getColors().add(currentValue.toString());
    	}
    	else if(localName.equalsIgnoreCase("settings")){
    		// The root element closes only after all its children have been handled, so this flag
    		// marks a parse that reached the end of the settings block.
    		Constants.parseSuccess = true;
    	}
    	else if(localName.equalsIgnoreCase("fontSelectionSelectedBackgroundColor")){
    		// These font-selection and default colours are written to static fields of Constants
    		// directly rather than through the singleton instance.
    		Constants.fontSelectionSelectedBackgroundColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("fontSelectionSelectedColor")){
    		Constants.fontSelectionSelectedColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("fontSelectionNotSelectedColor")){
    		Constants.fontSelectionNotSelectedColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("defaultBackgroundColor")){
    		Constants.defaultBackgroundColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("defaultDrawingColor")){
    		Constants.defaultDrawingColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("defaultFontColor")){
    		Constants.defaultFontColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("defaultFontStrokeColor")){
    		Constants.defaultFontStrokeColor = currentValue.toString();
    	}
    	else if(localName.equalsIgnoreCase("pipLivePreviewEffectsBgd")){
    		Constants.pipLivePreviewEffectsBgd = currentValue.toString();
    	}
    }

    @Override
    public void characters(char[] ch, int start, int length)
            throws SAXException {
        // SAX may deliver one element's text in several chunks, so the text is appended rather
        // than assigned.
        this.currentValue.append(ch, start, length);
    }
    /**
     * Parses the asset once and fills Constants as a side effect. Parser setup, asset-open and
     * parse errors propagate to the caller. This handler only appends to the static resource
     * lists, so calling it again on a fresh parser repeats those entries.
     */
    public void loadSettings() throws Exception{
    	SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser sp = spf.newSAXParser();
        // The adapter gives the older Parser from SAXParser the content-handler interface, so this
        // class receives the namespace-aware startElement and endElement calls used above.
        ParserAdapter pa = new ParserAdapter(sp.getParser());
        pa.setContentHandler(this);
		InputSource is = new InputSource(this.context.getResources().getAssets().open("telmeLixSettings.xml"));
		// Forces UTF-8 decoding of the asset stream whatever the XML declaration says.
		is.setEncoding("UTF-8");
        pa.parse(is);
    }
}
