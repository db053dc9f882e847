package cn.qualelia.sercurity;

import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpGet;

/**
 * Base provider with every operation stubbed. Int methods return ERR_NOT_IMPLEMENT, and Pair
 * methods return Pair(ERR_NOT_IMPLEMENT, null). getProvider and getProviderName return null.
 * Subclasses override what they support, so callers must check the code before using Pair.second.
 */
public class CSPBase {
	/*
	 * 没实现
	 */
	public static final int ERR_NOT_IMPLEMENT = -2;
	/*
	 * 未知错误 错误返回码
	 */
	public static final int ERR_UNKNOWN = -1;
	/*
	 * 操作成功 成功返回码
	 */
	public static final int ERR_OK = 0;

	public CSPBase(){

	}

	/**
	 * 不实现的方法,返回值为Pair<Integer,????>,Pair.first=ERR_NOT_IMPLEMENT,Pair.
	 * second=null
	 */

	/**
	 * 初始化函数
	 */
	public void setLicense(String lic) {
	}


	

	
	
	/*****
	 * 设置与硬件有关的一些API
	 */
	
	/**
	 * 设置硬件相关参数
	 * @param xml
	 * @return
	 */
	public int SetDeviceParam(char[] xml){
		// ERR_NOT_IMPLEMENT (-2) lets callers tell an unsupported call from ERR_UNKNOWN (-1).
		return ERR_NOT_IMPLEMENT;
	}
	
	/**
	 *取得硬件相关参数
	 * @return
	 */
	public Pair GetDeviceParam(){
		// Pair.first holds the status as an autoboxed Integer, so callers cast first to Integer
		// before comparing.
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	/**
	 * 修改用户PIN码
	 * @param oldPin 原PIN码
	 * @param newPin 新PIN码
	 *             
	 * @return      int
	 *                       
	 */
	public int ChangePin(String oldPin,String newPin){
		return ERR_NOT_IMPLEMENT;
	}
	
	/**
	 * 取得设备信息
	 *            
	 * @return      Pair<int,{s0:厂商,s1:设备标识编号,s2:版本}>
	 *                       
	 */
	public Pair GetDeviceInfo(){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	/**
	 * 校验PIN码
	 * @param pin PIN码
	 *             
	 * @return      int
	 *                       
	 */
	public int VerifyPin(String pin){
		return ERR_NOT_IMPLEMENT;
	}

	/**
	 * 检查用户的PIN码重试次数
	 * @return int>0 返回用户的PIN码重试次数，int<0 发生错误，Null 数组
	 *                       
	 */
    public Pair RemainTimes(){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
 	}
    
    /**
     * 取得Identity名称列表
     * @return int >0 返回证书个数，int<=0 发生错误,|Map(key,value)=>{0~|Map|}
     *                       
     */
    public Pair getIdentityNames(){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
    
    /**
     * 取得Identity证书数据
     * @return int 1 返回证书流，int<0 发生错误,Null
     *                       
     */
    public Pair getIdentityCertData(String idPrefix,String pin){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
    
    
    /**
     * 对象导入证书 然后存到内存中
     * @return int 1 导入成功，int<0 发生错误,Null
     *                       
     */
    public int importTrustCertificate(byte[] bcert,String certPrefix){
		return ERR_NOT_IMPLEMENT;
	}

    /**
     * 根据证书序列号取得证书流
     * @param certSn:证书序列号(十进制)
     * @return {s0:证书数据(Pem格式),s1:错误码}
     *                       
     */
    public Pair getTrustCertificateObj(String certSn){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
    }


    /**
     * 取得被信任证书列表
     *                 
     * @return {s0:Map<key,CertInfo>,s1:错误码}
     *                       
     */
    public Pair getTrustCertificates(){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
    
     /**
     * 删除被信任证书
     *@param certSn:证书序列号(十进制)
     * @return int 1 导入成功，int<0 发生错误,Null
     *                       
     */
    public int deleteTrustCertificate(String certSn){
    	return ERR_NOT_IMPLEMENT;
    }
    
     /**
     * 取得被信任证书名称列表
     *                 
     * @return  {s0:count(int),|Map|,{0~|Map|}>
     *                       
     */
	public Pair getTrustCertificateNames(){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
	
	/****
	 * ==================================================================
	 * 证书模块
	 */
	 /**
     * 取得Identity证书
     * @return int 1 返回证书流，int<0 发生错误,Null
     *                       
     */
    public Pair getIdentityObj(String certPrefix,String pin ){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
    }

	
    
   
    /**
     * 对象导入证书 然后存到内存中
     * @return int 1 导入成功，int<0 发生错误,Null
     *                       
     */
    public int importIdentity(byte[] cert,String certPrefix,String pin,String keyPrefix){
       	  return ERR_NOT_IMPLEMENT;
    }
    
    
    /**
     * 导入证书 然后存到内存中
     * @return int 1 导入成功，int<0 发生错误,Null
     *                       
     */
    public int importIdentity(byte[] certData,KeyObject pub,KeyObject priv,String certPrefix,String pin ){
       	  // Both importIdentity overloads return ERR_NOT_IMPLEMENT here. A provider must override
       	  // each one it supports, since overriding one does not cover the other.
       	  return ERR_NOT_IMPLEMENT;
    }
    
    
     /**
     * 删除用户证书
     *                 
     * @return int 1 删除成功，int<0 发生错误,Null
     *                       
     */
    public int deleteIdentity(String certPrefix){
       	  return ERR_NOT_IMPLEMENT;
     }
    
    
     /**
     * 查询用户证书名称列表
     *@param Pair<int,{s0:证书类型,s1:证书项 s2:证书值}>
     * @return Pair{int<0 发生错误,=0个数为0,>0 个数
     *                       
     */
	public Pair querysIdentityNames(Map queryData){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
    }

    /**
     * 查询信任证书名称列表
     *@param Pair<int,{s0:证书类型,s1:证书项 s2:证书值}>
     * @return Pair{int<0 发生错误,=0个数为0,>0 个数
     *                       
     */
	public Pair queryTrustCertificateNames(Map queryData){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
	
     /**
     * 查询用户证书
     *@param Pair<int,{s0:证书类型,s1:证书项 s2:证书值}>
     * @return Pair{int<0 发生错误,=0个数为0 {s0:{s0:证书数据,s1:公钥,s2:私钥},s1:{s0:证书数据,s1:公钥,s2:私钥},}，>0 个数
     *                       
     */
    public  Pair queryIdentitys(Map queryData){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
    
     /**
     * 查询被信任证书
     *@param Pair<int,{s0:证书类型,s1:证书项 s2:证书值}>
     * @return Pair{int<0 发生错误,=0个数为0 {s0:{s0:证书数据},s1:{s0:证书数据},}，>0 个数
     *                       
     */
    public  Pair queryTrustCertificates(Map queryData){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
    }
    
    public Pair getIdentitys(){
    	return Pair.create(ERR_NOT_IMPLEMENT, null);
    }

	/**
	 old -----==================================================================
	 * 密钥模块
	 */
	/**
	 * 产生密钥
	 *                  
	 * @return  Pair<int.{s0:公钥吧,s1:私钥吧}>
	 *                       
	 */
	public Pair generatekey(int size,Struct.KEY_TYPE type){
 		// size and type are ignored here. Struct.KEY_TYPE holds only KEY_RSA, so type has one
 		// possible value.
 		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	
	/**
	 * 根据索引值删除密钥对
	 *@param int aid
	 *                 
	 * @return  int = 1 删除成功，int<0 发生错误,null
	 *                       
	 */
   public int deletekey(int aid){
        return ERR_NOT_IMPLEMENT;
   }
	
   
   
   
   
	
	/**
	old ====================================================================================
	 * 签名/登录模块
	 */
	
	/**
	 * 用私钥对订单信息做摘要签名
	 *@param src：原文数据;hashType：摘要类型：MD2，MD5，SHA1;pin:PIN码
	 *                 
	 * @return Pair<int,{s0:签名结果,s1:证书}>
	 *                       
	 */
	public Pair Sign(byte[] src,String hashType,Struct.SIGN_TYPE sigtype,String pin){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	/**签名验证
	 *HashType:摘要算法
	 *SigType：签名方式
	 *SignData：签名数据
	 *Signer：签名者的证书名称，如果设置为null则它将从签名者证书的SignData中提取
	 *Certificate：签名者的证书
	 * int = 1,验证成功
	 */
	public int Verify(byte[] sig_src,byte[] sig_vl,String hashType,Struct.SIGN_TYPE sigtype,String sigcert){
		return ERR_NOT_IMPLEMENT;
	}
	
	/**
	 * 获取带证书信息的签名结果(p7b)
	 * @param Pair<int,{s0:签名值,s1:证书链(不要的参数,本成员函数不处理证书链),s2:摘要结果}
	 * @return Pair<int,签名结果>
	 */
	public Pair extractPKCS7(byte[] sig_data){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	
	/**
	 *
	 *                  
	 * @param Subject:包含Issuer
	 *                  
	 * @return  证书请求数据(p10)
	 *                       
	 */
	 public Pair GenerateCSRDER(Map Subject,KeyObject Pub,KeyObject Priv){
		  return Pair.create(ERR_NOT_IMPLEMENT, null);
	 }
	 
	 /**
	 *
	 *                  
	 * @param Subject:包含Issuer
	 *                  
	 * @return  Pair<int,[int,byte[]]>
	 *                       
	 */
	 public Pair GenerateCSRDER(Map Subject,byte[] Pub,KeyObject Priv){
		  // Same request as the KeyObject overload, but with the public key as raw bytes; both
		  // return the not-implemented pair.
		  return Pair.create(ERR_NOT_IMPLEMENT, null);
	 }
	/********
	old ===================================================================================================
	 * 加密模块
	 */
	public Pair encrypt(byte[] data,Struct.PADDING_TYPE pt,String cipher,String pin){
	 	return Pair.create(ERR_NOT_IMPLEMENT, null);
	 }
	 
	 /**解密
	  *Pair<int,byte[]>
	  *int:=1,解密成功，int<0 发生错误;=2 相应返回码指示错误
	  */
	 public Pair decrypt(byte[] data,Struct.PADDING_TYPE pt,String cipher,String pin){
	 	return Pair.create(ERR_NOT_IMPLEMENT, null);
	 }
	/*********
	old ==============================================================================================
	 * 证书导入/导出模块
	 */
	
	/**
	 *
	 * @param pin,密码：(PIN码)
	 *
	 * @return 私钥生成的pkcs12文件
	 *
	 */
	public Pair exportIdentity(String cipher,String pwd,String pin){
		return  Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	/**
	 * 导出被信任证书
	 */
	public Pair exportTrustCertificate(String certSn,Struct.CERT_TYPE type){
		return  Pair.create(ERR_NOT_IMPLEMENT, null);
	}

	/*******
	old ============================================================================================
	 * 基于HTTPS协议的接口API
	 */
	/**
	 * 添加过程请求，意味着HTTPS协议最终完成的时候，将调用sel完成过程 int = 1,添加过程请求完成 int<0,发生错误
	 */
	
	public int InitializeSSL(SelectAliasForSSLClient sel,int proto ) {
		// sel is neither stored nor called in this base class; only an overriding provider can
		// invoke it.
		return ERR_NOT_IMPLEMENT;
	}
	
	/********************************
	 *携带POST实体请求
	 */
	public Pair postDatatoURL(String URI,HttpEntity httpEntity){
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}
	
	/**
	 * 根据移动载体URI设备一个URI,发起HTTP请求
	 * 
	 * @param URI
	 *            请求的URI
	 * @return Pair{HttpClient,HttpResponse或者HttpEntity},非Retrieve请求都需要HttpClient
	 */
	public Pair getResponseFromUrl(String URI) {
		// The Pair layout in the doc above applies to overriding providers. Here first is
		// ERR_NOT_IMPLEMENT and second is null, with no client or response.
		return Pair.create(ERR_NOT_IMPLEMENT, null);
		
	}
	


	/*
	 * 释放连接和http_client
	 */
	public int releaseConnection() {
		// A negative return here means not implemented, not that a release failed.
		return ERR_NOT_IMPLEMENT;
	}

	
	public Object getProvider(String providerName) {
		// Returns null for every name, so a caller cannot tell an unknown name from no support.
		return null;
	}

	
	/**
	 * Does nothing, so null or any object is accepted.
	 */
	public void releaseProvider(Object Provider) {}
	

	

	
	/**
	 * getHttpResponse and getHttpClient follow the same pattern: the status in first, null in
	 * second.
	 */
	public Pair getHttpResponse(HttpGet query) {
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}

	
	public Pair getHttpClient() {
		return Pair.create(ERR_NOT_IMPLEMENT, null);
	}

	public String getProviderName() {
		// Returns null here; ProviderManager keys providers by its own strings, not by this name.
		return null;
	}




}
