/*
 * Boots the file service as a Spring Boot application with scheduling turned on. It registers a
 * converter that turns a JSON request parameter into UploadFileVo. It also runs a periodic
 * preview-file cleanup that passes the configured age threshold to ClearFileExecution.
 */
package com.lc.ibps;

import com.lc.ibps.base.core.util.JacksonUtil;
import com.lc.ibps.cloud.file.executions.ClearFileExecution;
import com.lc.ibps.file.server.model.UploadFileVo;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.core.convert.converter.Converter;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * 文件服务启动类
 */
@SpringBootApplication
@EnableScheduling
public class FileServerApplication {
	/**
	 * Age threshold in seconds handed to each cleanup run; defaults to 3600, one hour, when
	 * office.clear.before-seconds is unset.
	 */
	@Value("${office.clear.before-seconds:3600}")
	private double clearBeforeSeconds;

	public static void main(String[] args) {
		SpringApplication.run(FileServerApplication.class, args);
	}

	/**
	 * 请求参数 uploadFileVo（JSON 字符串）转为 UploadFileVo
	 */
	@Bean
	public Converter<String, UploadFileVo> uploadFileVoConverter() {
		return new Converter<String, UploadFileVo>() {
			@Override
			public UploadFileVo convert(String source) {
				// Blank input yields null rather than an error; malformed JSON surfaces as
				// BaseException from JacksonUtil.
				return JacksonUtil.getDTO(source, UploadFileVo.class);
			}
		};
	}

	/**
	 * 定时清理超时的预览文件
	 */
	@Scheduled(fixedDelayString = "${office.clear.period-millis:600000}")
	public void clearPreviewFiles() {
		// With fixedDelay, the next run starts the configured millis (default 600000, ten minutes)
		// after the previous run ends, so runs of this method do not overlap.
		new ClearFileExecution(clearBeforeSeconds).apply(null);
	}
}
