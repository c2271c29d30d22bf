/*
 * Enumerates the supported device models as a platform frozen enum, pairing each int model code
 * with a single instance built from it. Callers turn a numeric code into an instance with
 * make(int), or a tag with make(String). Both look up the enum range shared by all instances,
 * reached through lmbc_300. DEFAULT names the value to use when no model is chosen, and getType
 * returns TYPE so instances are identified as this enum type.
 */
package com.belvanor.types;

import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public final class BLMDeviceType
  extends BFrozenEnum
{
  /**
   * Each code doubles as the instance's ordinal, so codes must stay unique, since two constants
   * with the same number would give two instances the same ordinal. Codes are not in declaration
   * order and leave gaps: the list jumps from 72 back to 10, and 7, 9 and 18 are among the numbers
   * with no model.
   */
  public static final int LMBC_300 = 5;
  public static final int LMBC_600 = 6;
  public static final int LMDI_100 = 8;
  public static final int LMPC_100 = 40;
  public static final int LMUC_100 = 41;
  public static final int LMDC_100 = 42;
  public static final int LMPX_100 = 43;
  public static final int LMDX_100 = 44;
  public static final int LMDW_101 = 50;
  public static final int LMDW_102 = 51;
  public static final int LMPW_101 = 52;
  public static final int LMPW_102 = 53;
  public static final int LMLS_400 = 70;
  public static final int LMLS_500 = 71;
  public static final int LMLS_600 = 72;
  /**
   * The switch models take the consecutive codes 10 to 17, so LMSW_108 is 16, not 18, and the _CCT
   * form of LMSW_105 takes 17.
   */
  public static final int LMSW_100 = 10;
  public static final int LMSW_101 = 11;
  public static final int LMSW_102 = 12;
  public static final int LMSW_103 = 13;
  public static final int LMSW_104 = 14;
  public static final int LMSW_105 = 15;
  public static final int LMSW_108 = 16;
  public static final int LMSW_105_CCT = 17;
  /**
   * Declared among the low codes but numbered 153, the highest in the list, and LMIO_102 likewise
   * sits beside LMIO_101 with 152.
   */
  public static final int LMPS_104 = 153;
  public static final int LMDM_101 = 19;
  public static final int LMDM_102 = 20;
  public static final int LMTS_101 = 29;
  public static final int LMIO_101 = 32;
  public static final int LMIO_102 = 152;
  public static final int LMIO_201 = 46;
  public static final int LMIO_301 = 90;
  public static final int LMPL_101 = 102;
  public static final int LMPL_201 = 103;
  public static final int LMPL_202 = 104;
  public static final int LMPL_201DK = 105;
  /**
   * 107 follows 105 directly, leaving 106 unused, and 108 is also skipped before LMPB_100.
   */
  public static final int LMPL_202DK = 107;
  public static final int LMPB_100 = 109;
  public static final int LMRC_101 = 110;
  public static final int LMRC_102 = 111;
  public static final int LMRC_211 = 112;
  public static final int LMRC_212 = 113;
  public static final int LMRC_213 = 114;
  public static final int LMRC_221 = 117;
  public static final int LMRC_222 = 118;
  public static final int LMFC_011 = 122;
  public static final int LMFC_LXI = 123;
  public static final int LMRC_111M = 125;
  public static final int LMRC_112M = 126;
  public static final int LMRC_111 = 127;
  public static final int LMRC_112 = 128;
  public static final int LMLM_101 = 129;
  public static final int DALI_202 = 132;
  public static final int DALI_114 = 138;
  public static final int LMCP = 145;
  public static final int LMIR_100 = 150;
  
  /**
   * One instance per code, each built from the constant of the same name. Adding a model therefore
   * needs both a new code constant and the instance built from it, or make cannot return that
   * model.
   */
  public static final BLMDeviceType lmbc_300 = new BLMDeviceType(LMBC_300);
  public static final BLMDeviceType lmbc_600 = new BLMDeviceType(LMBC_600);
  public static final BLMDeviceType lmdi_100 = new BLMDeviceType(LMDI_100);
  public static final BLMDeviceType lmpc_100 = new BLMDeviceType(LMPC_100);
  public static final BLMDeviceType lmuc_100 = new BLMDeviceType(LMUC_100);
  public static final BLMDeviceType lmdc_100 = new BLMDeviceType(LMDC_100);
  public static final BLMDeviceType lmpx_100 = new BLMDeviceType(LMPX_100);
  public static final BLMDeviceType lmdx_100 = new BLMDeviceType(LMDX_100);
  public static final BLMDeviceType lmdw_101 = new BLMDeviceType(LMDW_101);
  public static final BLMDeviceType lmdw_102 = new BLMDeviceType(LMDW_102);
  public static final BLMDeviceType lmpw_101 = new BLMDeviceType(LMPW_101);
  public static final BLMDeviceType lmpw_102 = new BLMDeviceType(LMPW_102);
  public static final BLMDeviceType lmls_400 = new BLMDeviceType(LMLS_400);
  public static final BLMDeviceType lmls_500 = new BLMDeviceType(LMLS_500);
  public static final BLMDeviceType lmls_600 = new BLMDeviceType(LMLS_600);
  public static final BLMDeviceType lmsw_100 = new BLMDeviceType(LMSW_100);
  public static final BLMDeviceType lmsw_101 = new BLMDeviceType(LMSW_101);
  public static final BLMDeviceType lmsw_102 = new BLMDeviceType(LMSW_102);
  public static final BLMDeviceType lmsw_103 = new BLMDeviceType(LMSW_103);
  public static final BLMDeviceType lmsw_104 = new BLMDeviceType(LMSW_104);
  public static final BLMDeviceType lmsw_105 = new BLMDeviceType(LMSW_105);
  public static final BLMDeviceType lmsw_108 = new BLMDeviceType(LMSW_108);
  public static final BLMDeviceType lmsw_105_cct = new BLMDeviceType(LMSW_105_CCT);
  public static final BLMDeviceType lmps_104 = new BLMDeviceType(LMPS_104);
  public static final BLMDeviceType lmdm_101 = new BLMDeviceType(LMDM_101);
  public static final BLMDeviceType lmdm_102 = new BLMDeviceType(LMDM_102);
  public static final BLMDeviceType lmts_101 = new BLMDeviceType(LMTS_101);
  public static final BLMDeviceType lmio_101 = new BLMDeviceType(LMIO_101);
  public static final BLMDeviceType lmio_102 = new BLMDeviceType(LMIO_102);
  public static final BLMDeviceType lmio_201 = new BLMDeviceType(LMIO_201);
  public static final BLMDeviceType lmio_301 = new BLMDeviceType(LMIO_301);
  public static final BLMDeviceType lmpl_101 = new BLMDeviceType(LMPL_101);
  public static final BLMDeviceType lmpl_201 = new BLMDeviceType(LMPL_201);
  public static final BLMDeviceType lmpl_202 = new BLMDeviceType(LMPL_202);
  public static final BLMDeviceType lmpl_201dk = new BLMDeviceType(LMPL_201DK);
  public static final BLMDeviceType lmpl_202dk = new BLMDeviceType(LMPL_202DK);
  public static final BLMDeviceType lmpb_100 = new BLMDeviceType(LMPB_100);
  public static final BLMDeviceType lmrc_101 = new BLMDeviceType(LMRC_101);
  public static final BLMDeviceType lmrc_102 = new BLMDeviceType(LMRC_102);
  public static final BLMDeviceType lmrc_211 = new BLMDeviceType(LMRC_211);
  public static final BLMDeviceType lmrc_212 = new BLMDeviceType(LMRC_212);
  public static final BLMDeviceType lmrc_213 = new BLMDeviceType(LMRC_213);
  public static final BLMDeviceType lmrc_221 = new BLMDeviceType(LMRC_221);
  public static final BLMDeviceType lmrc_222 = new BLMDeviceType(LMRC_222);
  public static final BLMDeviceType lmfc_011 = new BLMDeviceType(LMFC_011);
  public static final BLMDeviceType lmfc_lxi = new BLMDeviceType(LMFC_LXI);
  public static final BLMDeviceType lmrc_111m = new BLMDeviceType(LMRC_111M);
  public static final BLMDeviceType lmrc_112m = new BLMDeviceType(LMRC_112M);
  public static final BLMDeviceType lmrc_111 = new BLMDeviceType(LMRC_111);
  public static final BLMDeviceType lmrc_112 = new BLMDeviceType(LMRC_112);
  public static final BLMDeviceType lmlm_101 = new BLMDeviceType(LMLM_101);
  public static final BLMDeviceType dali_202 = new BLMDeviceType(DALI_202);
  public static final BLMDeviceType dali_114 = new BLMDeviceType(DALI_114);
  public static final BLMDeviceType lmcp = new BLMDeviceType(LMCP);
  public static final BLMDeviceType lmir_100 = new BLMDeviceType(LMIR_100);
  
  /**
   * An alias of lmbc_300 rather than a separate instance, so DEFAULT == lmbc_300 holds and make(5)
   * returns that same object.
   */
  public static final BLMDeviceType DEFAULT = lmbc_300;
  
  public static final Type TYPE = Sys.loadType(BLMDeviceType.class);
  
  public Type getType() { return TYPE; }
  
  /**
   * Goes through lmbc_300 only to reach the range; for example, make(41) yields lmuc_100 and
   * make(150) yields lmir_100. What comes back for an unlisted code such as 7 is decided by the
   * range lookup, not by this class.
   */
  public static BLMDeviceType make(int ordinal)
  {
    return (BLMDeviceType)lmbc_300.getRange().get(ordinal, false);
  }
  
  /**
   * Resolves a tag through the same range as make(int), so both paths lead to the same shared
   * instances.
   */
  public static BLMDeviceType make(String tag)
  {
    return (BLMDeviceType)lmbc_300.getRange().get(tag);
  }
  
  /**
   * Private so that outside code cannot build further instances; the passed code becomes the
   * ordinal held by BFrozenEnum.
   */
  private BLMDeviceType(int ordinal)
  {
    super(ordinal);
  }
}
