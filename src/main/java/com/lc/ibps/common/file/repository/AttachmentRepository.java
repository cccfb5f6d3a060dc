/*
 * Reads FILE_ATTACHMENT rows into AttachmentPo objects through JdbcTemplate. The shared SELECT
 * aliases each column to a property name so the bean row mapper can fill it. Single-row lookups
 * return null when nothing matches.
 */
package com.lc.ibps.common.file.repository;

import com.lc.ibps.api.base.query.PageList;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.stereotype.Repository;

/**
 * 附件查询
 */
@Repository
public class AttachmentRepository {
	/**
	 * fileBytes has no column here, so it stays null in every result.
	 */
	private static final String SELECT = "SELECT ID_ id, FILE_NAME_ fileName, EXT_ ext, TOTAL_BYTES_ totalBytes, STORE_TYPE_ storeType, FILE_PATH_ filePath,"
			+ " MD5_ md5, TYPE_ID_ typeId, CREATOR_ creator, CREATE_TIME_ createTime FROM FILE_ATTACHMENT";
	private static final RowMapper<AttachmentPo> MAPPER = BeanPropertyRowMapper.newInstance(AttachmentPo.class);

	private JdbcTemplate jdbcTemplate;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public AttachmentPo get(String id) {
		return first(jdbcTemplate.query(SELECT + " WHERE ID_ = ?", MAPPER, id));
	}

	/**
	 * 按 MD5 取最早保存的附件
	 */
	public AttachmentPo getByMd5(String md5) {
		return first(jdbcTemplate.query(SELECT + " WHERE MD5_ = ? ORDER BY CREATE_TIME_ LIMIT 1", MAPPER, md5));
	}

	public List<AttachmentPo> findByIds(List<String> ids) {
		if (ids == null || ids.isEmpty()) {
			return Collections.emptyList();
		}
		// Builds one placeholder per id, so three ids give "?,?,?". The empty case returns earlier
		// because IN () is not valid SQL.
		String marks = String.join(",", Collections.nCopies(ids.size(), "?"));
		return jdbcTemplate.query(SELECT + " WHERE ID_ IN (" + marks + ")", MAPPER, ids.toArray());
	}

	/**
	 * 按条件分页查询，结果带总数
	 */
	public List<AttachmentPo> query(QueryFilter filter) {
		// The where text is appended straight after the table name, so it must be empty or begin
		// with a space.
		String where = filter.getWhereSql();
		Object[] values = filter.getValues().toArray();
		Long total = jdbcTemplate.queryForObject("SELECT COUNT(*) FROM FILE_ATTACHMENT" + where, Long.class, values);
		List<Object> pageValues = new ArrayList<Object>(filter.getValues());
		// Limit and offset are appended after the filter values to match the order of the two
		// trailing placeholders. For example, page 3 with limit 10 gives offset 20.
		pageValues.add(filter.getLimit());
		pageValues.add((filter.getPage() - 1) * filter.getLimit());
		List<AttachmentPo> data = jdbcTemplate.query(SELECT + where + " ORDER BY CREATE_TIME_ DESC LIMIT ? OFFSET ?", MAPPER, pageValues.toArray());
		// A null count is treated as 0.
		return new PageList<AttachmentPo>(data, filter.getPage(), filter.getLimit(), total == null ? 0 : total);
	}

	private static AttachmentPo first(List<AttachmentPo> list) {
		return list.isEmpty() ? null : list.get(0);
	}
}
