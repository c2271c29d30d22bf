/*
 * Holds a scene-button setting as a Niagara component with two enum properties, a scene and a
 * momentary mode, each limited by facets to its enum's range. The constructors write both
 * properties through their setters. make clamps raw integers into scenes 1 to 16 and modes 0 to 2
 * before building a selector.
 */
package com.belvanor.enums;

import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSceneBtnSelector extends BComponent{
	/*
	 momentary mode
	 */
	public static final Property momentaryMode = newProperty(0,
			BSceneMomentaryModeType.recallScene, BFacets.makeEnum(
					BEnumRange.make(BSceneMomentaryModeType.TYPE)));
	public BEnum getMomentaryMode(){ return (BEnum)get(momentaryMode); }	
	public void setMomentaryMode(BEnum v){ set(momentaryMode, v, null); }
	
	/*
	 scene
	 */
	public static final Property scene = newProperty(0, 
			BSceneType.sceneUndefined,
			BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE)));
	public BSceneType getScene(){ return (BSceneType)get(scene); }
	public void setScene(BSceneType v){ set(scene, v, null); }
	
	@Override
	public Type getType() {
		return TYPE;
	}
	public static final Type TYPE = Sys.loadType(BSceneBtnSelector.class);
	
	public BSceneBtnSelector(){
		// Overrides the property default of sceneUndefined, so a selector built with no arguments
		// starts at scene 1 in recallScene mode.
		this.setScene(BSceneType.make(1));
		this.setMomentaryMode(BSceneMomentaryModeType.recallScene);
	}
	
	public BSceneBtnSelector(int scene, BSceneMomentaryModeType mode){
		this.setScene(BSceneType.make(scene));
		this.setMomentaryMode(mode);
	}
	
	static public BSceneBtnSelector make(int s, int m){
        BSceneBtnSelector sBtn = null;
        
        // out-of-range values fall back to mode 0 and scene 1
        if (m<0 || m>2) m=0;
        if (s<1 || s>16) s = 1;
        // For example, make(20, 5) yields scene 1 with recallOffToggle. Because 0 and 17 are also
        // clamped to 1, make never produces sceneUndefined or sceneNone.
        sBtn = new BSceneBtnSelector(s, BSceneMomentaryModeType.make(m));
        
        return sBtn;
	}
}
