package com.obrara.mhm.share.networkengine;

/**
 * 네트워크 엔진의 결과를 통보하는 리스너
 */
public interface MHNetworkEventListener {

	/**
	 * 결과 전달
	 * 
	 * @param evt 처리된 상태값
	 * @param err 에러코드. (성공시 0)
	 * @param proto 전달된 프로토콜
	 */
	void onNetworkEvent(String evt, int err, MHNetworkEngine.MHNetworkProtocol proto);
}
