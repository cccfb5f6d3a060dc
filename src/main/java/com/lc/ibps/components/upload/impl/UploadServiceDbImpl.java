/*
 * Keeps upload content as rows of FILE_DATA, keyed by the relative path that AbstractUploadService
 * builds.
 */
package com.lc.ibps.components.upload.impl;

import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.components.upload.constants.SaveType;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 数据库存储：文件内容在表 FILE_DATA
 */
public class UploadServiceDbImpl<T extends FileInfo> extends AbstractUploadService<T> {
	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	protected String getStoreType() {
		return SaveType.DB.getValue();
	}

	@Override
	protected String write(String path, byte[] bytes) {
		jdbcTemplate.update("INSERT INTO FILE_DATA (PATH_, DATA_) VALUES (?, ?)", path, bytes);
		return path;
	}

	@Override
	protected byte[] read(String path) {
		// When no row exists for the path, queryForObject throws EmptyResultDataAccessException
		// instead of returning null.
		return jdbcTemplate.queryForObject("SELECT DATA_ FROM FILE_DATA WHERE PATH_ = ?", byte[].class, path);
	}

	@Override
	protected void remove(String path) {
		// Deleting a missing path affects no rows and raises nothing.
		jdbcTemplate.update("DELETE FROM FILE_DATA WHERE PATH_ = ?", path);
	}
}
