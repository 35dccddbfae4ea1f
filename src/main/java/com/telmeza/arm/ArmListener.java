/*
 * Callback contract and the state codes ArmManager leaves in nNetState.
 */
package com.telmeza.arm;

public interface ArmListener  {
	int SERVICE_CONNECT = 1;		// 接続有り
	int SERVICE_NOT_EXIST = 3;		// 端末所有無し
	int SERVICE_FAIL = 20;			// 接続失敗
	
	public void onArmResult();
}
