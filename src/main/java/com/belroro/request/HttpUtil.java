package com.belroro.request;

import android.util.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Static helpers around the Apache HttpClient that return a response body as text, or a fallback
 * value when the status is not 200 or the call fails.
 */
public class HttpUtil {
    private final static int REQUEST_TIMEOUT = 10 * 1000;//设置请求超时10秒钟  
    private final static int SO_TIMEOUT = 10 * 1000; 
	/**
	 * 
	 * <p>Title: get</p>   
	 * <p>Description:用httpget发送数据方法 </p>   
	 * @param urlPath
	 * @return
	 */
	public static String get(String urlPath){
		// Stays empty unless the status is exactly 200, so callers get "" rather than null for
		// both errors and non-200 replies.
		String strResult="";
		
		HttpClient httpClient=new DefaultHttpClient();
		HttpParams httpParams=httpClient.getParams();
		HttpGet httpRequest=new HttpGet(urlPath);
		setAgent(httpRequest);
		// The 5 second connect and read timeouts here are set on the client's own params and apply
		// only to this method, not the 10 second class defaults.
		try {
			//连接超时
			HttpConnectionParams.setConnectionTimeout(httpParams,  5 * 1000);
			//请求超时
			HttpConnectionParams.setSoTimeout(httpParams, 5 * 1000);
			HttpResponse httpResponse=httpClient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode()==200){
				strResult=EntityUtils.toString(httpResponse.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.e("e.ClientProtocolException()", e.toString());
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("e.IOException()", e.toString());
			e.printStackTrace();
		}catch (Exception e) {
			Log.e("e.Exception()", e.toString());
			e.printStackTrace();
		}
		return strResult;
	}
	
	
	/**
     * 使用Get请求方式进行请求HTTP响应的文本内容。
     *
     * @param url
     * @param parameters
     * @param reqestTimeOut
     * @param soTimeOut
     * @return
     */
    public static String requestGet(String url, List<NameValuePair> parameters, Integer reqestTimeOut,
                                    Integer soTimeOut) {
        try {
            // A null timeout argument falls back to the 10 second class default; any other value,
            // including 0, is passed on unchanged.
            int reqTimeOut = REQUEST_TIMEOUT;
            int sTimeOut = SO_TIMEOUT;
            if (reqestTimeOut != null) {
            	reqTimeOut = reqestTimeOut.intValue();
            }
            if (soTimeOut != null) {
            	sTimeOut = soTimeOut.intValue();
            }

            String strParameters = "";
            if (parameters != null && !parameters.isEmpty()) {
                strParameters = URLEncodedUtils.format(parameters, "utf-8");
            }
            if (url.indexOf("?") == -1) {
                url = url + "?";
            } else {
                if (!strParameters.equals("")) {
                    url = url + "&";
                }
            }
            // Parameters are appended already UTF-8 form encoded, so the URL passed in must not
            // carry them encoded a second time.
            HttpGet request = new HttpGet(url + strParameters);
            setAgent(request);
            HttpClient httpClient = createHttpClient(reqTimeOut, sTimeOut);
            return executeRequest(httpClient, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when building the request throws; failures during execution already return
        // null from executeRequest.
        return null;
    }

    /**
     * 使用Post请求方式进行请求HTTP响应的文本内容。
     *
     * @param url            请求的URL
     * @param parameters     请求参数
     * @param reqestTimeOut  请求超时时间，单位：毫秒
     * @param soTimeOut      响应超时时间。单位：毫秒
     * @return
     */
    public static String requestPost(String url, List<NameValuePair> parameters, Integer reqestTimeOut,
                                     Integer soTimeOut) {
        String returnTxt = null;
        int reqTimeOut = REQUEST_TIMEOUT;
        int sTimeOut = SO_TIMEOUT;
        try {
            if (reqestTimeOut != null) {
                reqTimeOut = reqestTimeOut.intValue();
            }
            if (soTimeOut != null) {
                sTimeOut = soTimeOut.intValue();
            }
            HttpPost request = new HttpPost(url);
            setAgent(request);
            // With no parameters the POST is sent with no body at all.
            if (parameters != null && !parameters.isEmpty()) {
                UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(parameters, "UTF-8");
                request.setEntity(formEntity);
            }
            HttpClient httpClient = createHttpClient(reqTimeOut, sTimeOut);
            returnTxt = executeRequest(httpClient, request);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnTxt;
    }

    /**
     * 执行请求操作。
     *
     * @param httpClient HttpClient实例
     * @param url        请求方式，可取值：HttpGet、HttpPost
     * @return
     */
    private static String executeRequest(HttpClient httpClient, HttpUriRequest url) {
        try {
            // Any non-200 status, as well as any exception, gives null, so callers cannot tell an
            // HTTP error from a network failure.
            HttpResponse response = httpClient.execute(url);
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 创建HttpClient实例。
     *
     * @param reqTimeOut
     * @param soTimeOut
     * @return
     */
    private static HttpClient createHttpClient(int reqTimeOut, int soTimeOut) {
        // Builds a fresh client for every request; the pool it creates is used once and never shut
        // down here.
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, reqTimeOut);
        HttpConnectionParams.setSoTimeout(params, soTimeOut);
        SchemeRegistry chReg = new SchemeRegistry();
        chReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        chReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
        // Both schemes must be registered, or requests to that scheme fail when the client tries
        // to connect.
        ClientConnectionManager conMnger = new ThreadSafeClientConnManager(params, chReg);

        return new DefaultHttpClient(conMnger, params);
    }
    
    /**
     * 设置请求的User-Agent
     *
     * @param request
     */
    private static void setAgent(HttpRequestBase request) {
        request.setHeader("User-Agent", "Mozilla/5.0 (Windows NT 5.1; rc:30.0) Gccko/20100101 Firefox/30.0");
    }
    
    
}
