/*
 * Keeps a lazily created shared registry that maps provider names to CSPBase providers, seeded
 * with the qualeliaCSP singleton. GetProvider looks up names and EnumProviders lists the
 * registered values.
 */
package cn.qualelia.sercurity;

import android.content.Context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * CSP管理器,默认Provider qualeliaCSP,所有Provider都保存在m_providers
 **/
public class ProviderManager {

	private static ProviderManager instance = null;

	/**
	 * 获取ProviderManager的单例
	 */
	public static ProviderManager GetSingleton(Context cx) {
		// Only the first call's Context is used; later calls return the same instance.
		return instance != null?instance:(instance = new ProviderManager(cx));
	}

	protected Map m_providers = null;

	public ProviderManager(Context cx)
	{
		m_providers = new HashMap();
		// The only provider registered by default; GetProvider("QualeliaProvider") retrieves it.
		m_providers.put("QualeliaProvider", qualeliaCSP.GetSingleton(cx));
	}

	/**
	 * 提供名称,返回Provider
	 */
	public CSPBase GetProvider(String Name)
	{
		// A null or empty name, or a null or empty map, returns null, and so does an unknown name.
		if (Name != null && Name.length() > 0)
		{
			if (m_providers != null && m_providers.size() > 0)
				return (CSPBase)m_providers.get(Name);
		}
		return null;
	}

	public Collection EnumProviders()
	{
		if (m_providers != null && m_providers.size() > 0)
			return m_providers.values();
		// Returns null rather than an empty collection when nothing is registered.
		return null;
	}

	public Map GetMap(){
		return m_providers;
	}

	/**
	 * Replaces the whole registry, so the default entry is gone unless the new map contains it.
	 */
	public void SetMap(Map m){
		m_providers = m;
	}

}
