// Stand-in for the Baidu SDK's key check listener: status 0 when the key is accepted.
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {

	void onAuthResult(int status, String msg);
}
