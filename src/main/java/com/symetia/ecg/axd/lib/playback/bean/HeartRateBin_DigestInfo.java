/*
 * Holds the path of one ECG data file together with its digest and a flag for whether a digest
 * header exists, and gates access to the path on an MD5 check result supplied from outside. The
 * caller constructs it, records the comparison outcome with setCheckFileResult, and then asks for
 * the path.
 */
package com.symetia.ecg.axd.lib.playback.bean;

import com.symetia.ecg.axd.lib.playback.exception.DigestCheckException;

/**
 * Description: 心电数据文件、摘要类
 */
public class HeartRateBin_DigestInfo {

  /**
   * Starts false, so a file that has a header counts as failed until setCheckFileResult(true) is
   * called.
   */
  private boolean mCheckFileResult;//检验心电文件的MD5结果
  private String mHeartRateBinFileAbsPath;//心电文件的绝对路径
  private UserDigestInfo mUserDigestInfo;//摘要类
  private boolean mHasXmlHeader;//是否有摘要

  /**
   * @param heartRateBinFileAbsPath 心电数据文件绝对地址
   * @param userDigestInfo          摘要
   * @param hasXmlHeader            是否有摘要
   */

  public HeartRateBin_DigestInfo(String heartRateBinFileAbsPath,
                                 UserDigestInfo userDigestInfo,
                                 boolean hasXmlHeader) {
    this.mHeartRateBinFileAbsPath = heartRateBinFileAbsPath;
    this.mUserDigestInfo = userDigestInfo;
    this.mHasXmlHeader = hasXmlHeader;
  }

  public boolean getCheckResult() {
    return mCheckFileResult;
  }

  public boolean getHasXmlHeader() {
    return mHasXmlHeader;
  }

  /**
   * Without a header, the path is returned unchecked. With one, it is returned only after a
   * passing check; otherwise DigestCheckException is thrown.
   */
  public String getHeartRateBinFileAbsPath() throws DigestCheckException {
    /** 无摘要*/
    if (!mHasXmlHeader) {
      return mHeartRateBinFileAbsPath;
    }
    /** 摘要和心电数据*/
    if (!getCheckResult()) {
      throw new
          DigestCheckException("bin file's md5 value is not equal to " +
                                   "xml file's property of md5");
    }
    return mHeartRateBinFileAbsPath;
  }

  public UserDigestInfo getUserDigestInfo() {
    return mUserDigestInfo;
  }

  public void setCheckFileResult(boolean checkResult) {
    this.mCheckFileResult = checkResult;
  }

}
