package com.belvanor.enums;

import javax.baja.sys.BComponent;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BSceneBtnSelector
  extends BComponent
{

////////////////////////////////////////////////////////////////
// Property "momentaryMode"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code momentaryMode} property.
   * @see #getMomentaryMode
   * @see #setMomentaryMode
   */
  public static final Property momentaryMode = newProperty(0, BSceneMomentaryModeType.recallScene, BFacets.makeEnum(BEnumRange.make(BSceneMomentaryModeType.TYPE)));

  /**
   * Get the {@code momentaryMode} property.
   * @see #momentaryMode
   */
  public BEnum getMomentaryMode() { return (BEnum)get(momentaryMode); }

  /**
   * Set the {@code momentaryMode} property.
   * @see #momentaryMode
   */
  public void setMomentaryMode(BEnum v) { set(momentaryMode, v, null); }

////////////////////////////////////////////////////////////////
// Property "scene"
////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code scene} property.
   * @see #getScene
   * @see #setScene
   */
  public static final Property scene = newProperty(0, BSceneType.sceneUndefined, BFacets.makeEnum(BEnumRange.make(BSceneType.TYPE)));

  /**
   * Get the {@code scene} property.
   * @see #scene
   */
  public BSceneType getScene() { return (BSceneType)get(scene); }

  /**
   * Set the {@code scene} property.
   * @see #scene
   */
  public void setScene(BSceneType v) { set(scene, v, null); }

////////////////////////////////////////////////////////////////
// Type
////////////////////////////////////////////////////////////////

  /**
   * @return the type of this object
   */
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BSceneBtnSelector.class);

  public static BSceneBtnSelector make(int scene, int mode) {
    BEnum m;
    if (mode < 0 || mode > 2) {     // check mode selection. 
      mode = 0;                     // default to recall/off toggle
    }
    if (scene < 1 || scene > 16) {  // check scene selection. 
      scene = 1;                    // default to scene one.
    }
    m = BSceneMomentaryModeType.make(mode);
    return new BSceneBtnSelector(scene, (BSceneMomentaryModeType) m);
  }

////////////////////////////////////////////////////////////////
// Constructors
////////////////////////////////////////////////////////////////
  public BSceneBtnSelector()
  {
    this.setScene(BSceneType.make(1));
    this.setMomentaryMode(BSceneMomentaryModeType.recallScene);
  }

  public BSceneBtnSelector(int scene, BSceneMomentaryModeType mode)
  {
    this.setScene(BSceneType.make(scene));
    this.setMomentaryMode(mode);
  }


}
