/*
 * Reports whether a FastDFS tracker connection can be borrowed from the pool, as a GET endpoint at
 * /file/fastdfs/health that returns a map whose status is UP or DOWN. The controller is registered
 * only when FastDFSClient is on the classpath.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.cloud.fastdfs.client.FastDFSClient;
import com.lc.ibps.cloud.fastdfs.factory.ConnectionCommonsPool2Factory;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.Map;

import org.csource.fastdfs.TrackerServer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

/**
 * FastDFS文件上传健康检查接口。
 *
 */
@Api(tags = "Fastdfs健康中心", value = "Fastdfs健康中心")
@RestController
@RequestMapping("/file")
@ConditionalOnClass(FastDFSClient.class)
public class FastdfsHealthProvider {
	private final static Logger LOGGER = LoggerFactory.getLogger(FastdfsHealthProvider.class);
	private ConnectionCommonsPool2Factory connPoolFactory;

	@Autowired
	public void setConnPoolFactory(ConnectionCommonsPool2Factory connPoolFactory) {
		this.connPoolFactory = connPoolFactory;
	}

	/**
	 * 健康检查
	 *
	 */
	@ApiOperation(value = "Fastdfs健康检查", notes = "Fastdfs健康检查")
	@RequestMapping(value = "/fastdfs/health", method = RequestMethod.GET)
	public Map<String, Object> health() {
		Map<String, Object> result = new HashMap<String, Object>();
		TrackerServer trackerServer = null;
		try {
			// Borrowing a connection successfully is the whole check; no request is sent to the
			// tracker.
			trackerServer = this.connPoolFactory.getConnection();
			result.put("status", "UP");
		} catch (Exception e) {
			// Any exception while borrowing means DOWN; it is logged and not rethrown, so the
			// endpoint itself still answers.
			result.put("status", "DOWN");
			LOGGER.error("/upload/download", e);
		} finally {
			// Hands the borrowed connection back to the pool on both paths, so repeated health
			// calls do not drain it.
			this.connPoolFactory.releaseConnection(trackerServer);
		}
		return result;
	}
}
