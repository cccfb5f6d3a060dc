/*
 * Saves, updates and deletes FILE_ATTACHMENT rows through JdbcTemplate, reads them through
 * AttachmentRepository, and serves as the record store for the upload services. saveFileInfo turns
 * an upload parameter map into an AttachmentPo and passes it to save. save then either inserts a
 * new row, filling id, creator and create time when they are absent, or updates the existing row.
 */
package com.lc.ibps.common.file.domain;

import cn.hutool.core.io.file.FileNameUtil;

import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.service.IFileInfoPersistenceService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * 附件领域对象：附件记录的保存、修改和删除，也是上传服务的附件持久化实现
 */
@Service
public class Attachment implements IFileInfoPersistenceService<AttachmentPo> {
	private JdbcTemplate jdbcTemplate;
	private AttachmentRepository attachmentRepository;

	@Autowired
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	@Autowired
	public void setAttachmentRepository(AttachmentRepository attachmentRepository) {
		this.attachmentRepository = attachmentRepository;
	}

	/**
	 * 保存：已有记录则修改，否则新增（id 为空时生成）
	 */
	public void save(AttachmentPo po) {
		// An id that is set and already stored leads to an update. An id that is set but not found
		// is inserted with that same id.
		if (StringUtil.isNotBlank(po.getId()) && attachmentRepository.get(po.getId()) != null) {
			update(po);
			return;
		}
		if (StringUtil.isBlank(po.getId())) {
			po.setId(UniqueIdUtil.getId());
		}
		if (StringUtil.isBlank(po.getCreator())) {
			po.setCreator(ContextUtil.getCurrentUserId());
		}
		if (po.getCreateTime() == null) {
			po.setCreateTime(new Date());
		}
		jdbcTemplate.update("INSERT INTO FILE_ATTACHMENT (ID_, FILE_NAME_, EXT_, TOTAL_BYTES_, STORE_TYPE_, FILE_PATH_, MD5_, TYPE_ID_, CREATOR_, CREATE_TIME_)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", po.getId(), po.getFileName(), po.getExt(), po.getTotalBytes(), po.getStoreType(),
				po.getFilePath(), po.getMd5(), po.getTypeId(), po.getCreator(), po.getCreateTime());
	}

	public void update(AttachmentPo po) {
		// Creator and create time are left out of the update, so they keep the values from the
		// insert.
		jdbcTemplate.update("UPDATE FILE_ATTACHMENT SET FILE_NAME_ = ?, EXT_ = ?, TOTAL_BYTES_ = ?, STORE_TYPE_ = ?, FILE_PATH_ = ?, MD5_ = ?, TYPE_ID_ = ? WHERE ID_ = ?",
				po.getFileName(), po.getExt(), po.getTotalBytes(), po.getStoreType(), po.getFilePath(), po.getMd5(), po.getTypeId(), po.getId());
	}

	@Override
	public void deleteByIds(String... ids) {
		// Runs one DELETE per id. An empty array deletes nothing.
		for (String id : ids) {
			jdbcTemplate.update("DELETE FROM FILE_ATTACHMENT WHERE ID_ = ?", id);
		}
	}

	/**
	 * 设置附件分类
	 */
	public void updateDirectoryType(List<String> ids, String typeId) {
		for (String id : ids) {
			jdbcTemplate.update("UPDATE FILE_ATTACHMENT SET TYPE_ID_ = ? WHERE ID_ = ?", typeId, id);
		}
	}

	/**
	 * 由上传参数新增附件记录
	 */
	@Override
	public AttachmentPo saveFileInfo(Map<String, Object> params) {
		String originalFilename = MapUtil.getString(params, "originalFilename");
		AttachmentPo po = new AttachmentPo();
		// Splits the original name into its main part and extension. For example, "report.pdf"
		// gives fileName "report" and ext "pdf".
		po.setFileName(FileNameUtil.mainName(originalFilename));
		po.setExt(FileNameUtil.extName(originalFilename));
		po.setTotalBytes(MapUtil.getLong(params, "fileSize"));
		po.setStoreType(MapUtil.getString(params, "storeType"));
		po.setFilePath(MapUtil.getString(params, "filePath"));
		po.setMd5(MapUtil.getString(params, "fileMd5"));
		po.setTypeId(MapUtil.getString(params, "typeId"));
		// A blank curUserId is replaced by the current user inside save.
		po.setCreator(MapUtil.getString(params, "curUserId"));
		// No id is set on the new object, so save always takes the insert path with a generated
		// id.
		save(po);
		return po;
	}

	@Override
	public AttachmentPo get(String id) {
		return attachmentRepository.get(id);
	}

	@Override
	public AttachmentPo getByMd5(String md5) {
		return attachmentRepository.getByMd5(md5);
	}
}
