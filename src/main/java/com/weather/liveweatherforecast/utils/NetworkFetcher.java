package com.weather.liveweatherforecast.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkFetcher {

    /**
     * Sends a GET to url and returns the body. Makes up to 4 attempts, the first try plus 3
     * retries, with no delay between them.
     */
    public static String fetch(String url) throws Exception {
        return fetchWithRetries(url, 3);
    }

    private static String fetchWithRetries(String url, int retries) throws Exception {
        try {
            //创建一个url对象
            URL urlRequest = new URL(url);
            //创建一个Http连接
            HttpURLConnection urlConnection = (HttpURLConnection) urlRequest.openConnection();
            //使用GET方法请求数据（GET/POST）
            urlConnection.setRequestMethod("GET");
            // Each attempt may wait up to 3 s to connect and 3 s per blocking read.
            urlConnection.setReadTimeout(3000);//read time out
            urlConnection.setConnectTimeout(3000);//connect time out
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == HttpURLConnection.HTTP_OK) {
                //获得InputStreamReader
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                //创建一个String Buffer，并存储数据
                StringBuffer stringBuffer = new StringBuffer();
                String inputLine = "";
                // readLine drops line breaks, so the lines are joined with no separator.
                while ((inputLine = bufferedReader.readLine()) != null)
                    stringBuffer.append(inputLine);
                String resultData = stringBuffer.toString();
                bufferedReader.close();
                return resultData;
            } else {
                // The exception thrown here is caught below, which retries it like any other
                // error. With retries at 0 it is wrapped again, so the status code ends up as the
                // cause's message.
                throw new Exception(String.valueOf(responseCode));
            }
        } catch (Exception exception) {
            // Any error, including a malformed URL, is retried the same way until retries reaches
            // 0.
            if (retries == 0) {
                throw new Exception(exception);
            } else {
                return fetchWithRetries(url, retries - 1);
            }
        }
    }
}
