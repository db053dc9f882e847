package cn.qualelia.sercurity;

import java.util.Map;

/**
 * Callback given to InitializeSSL; returns the alias chosen from the offered client certificates.
 */
public interface SelectAliasForSSLClient {

	/**
	 * 用户选择客户端证书
	 * @param certs 客户端证书列表
	 */
	public abstract String getSelectAliasForSSLClient(Map certs );

}
