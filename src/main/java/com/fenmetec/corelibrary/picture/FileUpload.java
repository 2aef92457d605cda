/*
 * Builds the multipart body by hand and writes it straight into the connection: one part per form
 * field, then one file part, then the closing boundary. The response is read only for status 200;
 * any other status or exception ends in the same fallback result.
 */
package com.fenmetec.corelibrary.picture;

import com.fenmetec.corelibrary.tools.log.DLog;
import com.fenmetec.corelibrary.utils.Envi;
import com.fenmetec.corelibrary.utils.StreamUtil;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST 到 Envi.url(url)
 */
public class FileUpload {
    private static final String LINE_END = "\r\n";

    /**
     * params 为普通表单字段，文件以 key 为字段名上传；返回响应内容，失败返回空串
     */
    public static String uploadFiles(String url, List<NameValuePair> params, String key, String filePath) {
        // A random UUID as boundary makes it very unlikely to occur inside the file bytes.
        String boundary = UUID.randomUUID().toString();
        HttpURLConnection conn = null;
        FileInputStream fileIn = null;
        try {
            conn = (HttpURLConnection) new URL(Envi.url(url)).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // The boundary in this header must match the markers written into the body.
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

            OutputStream out = conn.getOutputStream();
            for (NameValuePair pair : params) {
                // Each field part is the boundary line, its disposition header, a blank line, then
                // the value.
                write(out, "--" + boundary + LINE_END
                        + "Content-Disposition: form-data; name=\"" + pair.getName() + "\"" + LINE_END + LINE_END
                        + pair.getValue() + LINE_END);
            }
            File file = new File(filePath);
            write(out, "--" + boundary + LINE_END
                    + "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + file.getName() + "\"" + LINE_END
                    + "Content-Type: application/octet-stream" + LINE_END + LINE_END);
            // The file is opened only after its header is written; a missing file throws and is
            // caught below.
            fileIn = new FileInputStream(file);
            StreamUtil.copyStream(fileIn, out);
            // The line break ends the file bytes before the closing marker with its trailing
            // dashes.
            write(out, LINE_END + "--" + boundary + "--" + LINE_END);
            // Closing the output finishes the request body; it has to happen before the response
            // code is read.
            StreamUtil.closeStream(out);

            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                StreamUtil.copyStream(in, baos);
                StreamUtil.closeStream(in);
                // The body is decoded as UTF-8 whatever charset the server declares.
                return baos.toString("UTF-8");
            }
        } catch (Exception e) {
            DLog.e("FileUpload", e);
        } finally {
            StreamUtil.closeStream(fileIn);
            if (conn != null) {
                conn.disconnect();
            }
        }
        return "";
    }

    private static void write(OutputStream out, String text) throws IOException {
        // Text is always encoded as UTF-8, not in the platform's default charset.
        out.write(text.getBytes("UTF-8"));
    }
}
