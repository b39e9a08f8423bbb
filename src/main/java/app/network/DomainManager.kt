/*
 * Keeps the API base URL list and a separate list of config hosts, and refreshes both from an
 * online JSON config. refreshDomains picks a random host from activeDomains and fetches
 * "<host>/1.json" through getApiModelFromOnlineConfig. It stores the config host list and the API
 * domains in preferences, appends new API domains to apiDomains, and then replaces activeDomains
 * with the config's host list. activeDomains starts empty, so refreshDomains returns false until
 * it is filled. setLastUsedDomain keeps lastUsedDomain and its stored copy in step.
 */
package app.network

import api.ApiModel
import api.ApiDomain
import logging.DebugLogger
import org.json.JSONArray
import java.net.HttpURLConnection
import java.net.URL
import kotlin.random.Random

object DomainManager {
    /**
     * This list only grows: refreshDomains appends entries not already present.
     * AppExecutors.domainList refers to this same list object.
     */
    val apiDomains:ArrayList<String> = arrayListOf<String>(
        "https://api.primary.example/api",
    )
    val domainsfallbacks: ArrayList<String> = arrayListOf<String>(
        "https://fallback1.example",
        "https://fallback2.example",
        "https://fallback3.example",
        "https://fallback4.example",
        "https://fallback5.example",
        "https://config-bucket.example",

        )
    //有效的域名列表
    var validDomains:List<String> = ArrayList()
    //可用的域名列表
    var activeDomains:ArrayList<String> = ArrayList()
    //上次使用的域名
    @JvmField var lastUsedDomain = "https://api.primary.example/api"
    //从在线配置文件获取域名配置
    private fun getApiModelFromOnlineConfig(url: String): ApiModel? {
        try {
            // The time parameter makes each request URL unique, so a cached response is not
            // reused.
            val urlConfig = url+"/1.json?time="+ System.currentTimeMillis()

            val urlConnection = URL(urlConfig).openConnection() as HttpURLConnection
            urlConnection.apply {
                // Two-second connect and read timeouts bound how long one dead host can stall the
                // caller, at roughly four seconds.
                connectTimeout = 2000
                readTimeout = 2000
                requestMethod = "GET"
            }

            val responseCode = urlConnection.responseCode
            // 检查 HTTP 状态码
            if (responseCode == HttpURLConnection.HTTP_OK) {
                val inputStream = urlConnection.inputStream
                val response = inputStream.bufferedReader().use { it.readText() }
                // Any exception from the network or from parseDomainConfig is caught below, and
                // the method returns null.
                return io.sentry.config.parseDomainConfig(response)

            }
            urlConnection.disconnect()
        } catch (e: Exception) {
            DebugLogger.logError("getApiModelByConfig failed: ", e.message, "ApiService")
        }
        return null
    }
    //从配置文件获取需要的域名
    fun refreshDomains(): Boolean {
        //没有可用的域名直接返回
        var domains:List<String> = activeDomains
        // An empty activeDomains list returns false without any network call.
        if (domains.isEmpty()) return false

        // 随机选取一个域名获取配置
        val configUrl = domains[Random.nextInt(activeDomains.size)]
        val result = getApiModelFromOnlineConfig(configUrl);
        if(result == null) return false;
        // 保存本地配置文件
        val configDomain = result.configDomain
        // The config host list is serialized as a JSON array string and stored under
        // "localConfigKey".
        val configJson = JSONArray(configDomain).run {
            this.toString()
        }
        io.sentry.config.prefs?.edit()?.putString("localConfigKey", configJson)?.apply()
        // 取出配置中的域名，去掉首尾空白并过滤空项
        validDomains = result.apiDomain.mapNotNull { (it as ApiDomain).url?.trim() }.filter { it.isNotEmpty() }
        // 域名添加到可用列表中
        if (validDomains.isNotEmpty()) {
            // Only entries missing from apiDomains are added. A value repeated inside validDomains
            // itself passes the check each time.
            apiDomains.addAll(validDomains.filter { it !in apiDomains })
            io.sentry.config.prefs?.edit()?.putString("localDomainKey", JSONArray(validDomains).run {
                this.toString()
            })?.apply()
        }
        // activeDomains is replaced wholesale. If configDomain is empty, later refreshes return
        // false at once.
        activeDomains =  ArrayList(configDomain.map { it.toString() })
         return true;
    }
    //判断地址是否可用
    fun isDomainReachable(domain: String): Boolean {
        return try {
            // Only an exact 200 from "<domain>/api/v1/app/checkUpdate" counts as reachable. Any
            // exception gives false.
            val url = URL("$domain/api/v1/app/checkUpdate")
            val connection = url.openConnection() as HttpURLConnection
            connection.apply {
                connectTimeout = 2000
                readTimeout = 2000
                requestMethod = "GET"
            }
            (connection.responseCode == HttpURLConnection.HTTP_OK).also { connection.disconnect() }
        } catch (e: Exception) {
            false
        }
    }
    //将JSON字符串转换成字符串数组
    fun parseStringList(jsonStr: String): List<String> {
        return try {
            val jsonArray = JSONArray(jsonStr)
            // Any parse or element error discards the whole list and returns an empty one.
            List(jsonArray.length()) { jsonArray.getString(it) }
        } catch (e: Exception) {
            emptyList()
        }
    }
    //设置最后使用的URL
    fun setLastUsedDomain(domain: String) {
        // The domain is saved to preferences first and then mirrored in memory.
        io.sentry.config.prefs?.edit()?.putString("lastUseDomainKey", domain)?.apply()
        this.lastUsedDomain = domain;
    }

}
