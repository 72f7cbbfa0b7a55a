/*
 * Integer status codes with 0 as TP_SUCCESS and each other constant a distinct non-success code.
 * The numbering has gaps (nothing between 1 and 11, 11 and 18, or 19 and 25), so the values cannot
 * act as a dense index or be range-checked as one block.
 */
package com.renvenor.app.webtask;

public class APIErrorCodes {
  public static final int TP_SUCCESS  = 0;
  public static final int TP_FAILURE = 1;
  public static final int TP_REQUEST_FAILURE = 11;
  public static final int TP_INVALID_ACCOUNT = 18;
  public static final int TP_UNAUTHORIZED_USER = 19;
  public static final int TP_UNKNOWN_USER = 25;
  public static final int TP_BLOCKED_BY_SUPPORT = 27;
  public static final int TP_CHILD_ALREADY_HAS_A_PARENT=28;
  public static final int TP_INVALID_PERMISSION_LIST=29;
  public static final int TP_MAX_NO_OF_CHILD_REACHED=30;
  public static final int TP_CHILD_IS_TRYING_TO_ADD_PARENT=31;
  public static final int TP_CHILD_IS_ALREADY_ADDED=32;
  public static final int TP_INVALID_EMAIL=33;
    public static final int TP_INVALID_REFER_CODE = 34;
    public static final int TP_FORCE_LOGOUT = 35;
}
