package com.prinodex.jput;

import com.prinodex.share.StrList;

/**
 * Keeps the user from having to know the details on
 *      which ftp implementation is being used
 */
public interface IFtpThread {

    public int state(int v);
    public int state();
    public StrList dcList();
}
