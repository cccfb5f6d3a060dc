/*
 * Exposes attachment records as a service: paged query, fetch by id, save, rename, batch delete,
 * conversion of ids to summary maps and category assignment. Reads go straight to
 * AttachmentRepository, while writes go through the Attachment domain bean. Physical deletion is
 * handed to the upload service inherited from GenericUploadProvider. Every operation catches any
 * exception and turns it into an error code and text on the returned APIResult, so callers inspect
 * the result instead of catching. Query and delete limit non-super users to attachments they
 * created.
 */
package com.lc.ibps.cloud.file.provider;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateFormatUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.web.context.ContextUtil;
import com.lc.ibps.cloud.entity.APIPageList;
import com.lc.ibps.cloud.entity.APIRequest;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.vo.IdKeyVo;
import com.lc.ibps.common.file.domain.Attachment;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.file.server.api.IAttachmentMgrService;
import com.lc.ibps.file.server.api.IAttachmentService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * 附件中心
 *
 */
@Api(tags = "附件中心", value = "附件中心")
@Service
public class AttachmentProvider extends GenericUploadProvider implements IAttachmentService, IAttachmentMgrService {

	/**
	 * 是否删除物理附件
	 */
	@Value("${com.lc.ibps.remove-attachment-of-physical:false}")
	private boolean isRemoveAttachmentOfPhysical;
	
	/**
	 * Only read calls (query, get, findByIds) go through this repository in this class.
	 */
	private AttachmentRepository attachmentRepository;
	/**
	 * Domain bean that performs each write here: save, update, deleteByIds and
	 * updateDirectoryType.
	 */
	private Attachment attachment;
	
	@Autowired
	public void setAttachmentRepository(AttachmentRepository attachmentRepository) {
		this.attachmentRepository = attachmentRepository;
	}

	@Autowired
	public void setAttachment(Attachment attachment) {
		this.attachment = attachment;
	}

	/**
	 * 根据请求中参数查询附件信息
	 *
	 * @param request
	 */
	@ApiOperation(value = "【附件】列表(分页条件查询)数据", notes = "【附件】列表(分页条件查询)数据")
	@Override
	public APIResult<APIPageList<AttachmentPo>> query(@ApiParam(name = "request", value = "传入查询请求json字符串", required = true) @RequestBody(required = true) APIRequest request) {
		APIResult<APIPageList<AttachmentPo>> result = new APIResult<>();
		try {
			// Builds the filter from the request; the creator restriction below is added on top of
			// whatever the request asked for.
			QueryFilter queryFilter = getQueryFilter(request);
			//非管理员只能看到自己创建的
			if(!ContextUtil.isSuper()) {
				// The current user id is passed for both value arguments with EQUAL, so non-super
				// callers only get rows whose CREATOR_ is themselves, while super users see every
				// record.
				queryFilter.addFilterWithRealValue("CREATOR_", ContextUtil.getCurrentUserId(), ContextUtil.getCurrentUserId(), QueryOP.EQUAL);
			}
			
			List<AttachmentPo> data = this.attachmentRepository.query(queryFilter);
			// Converts the repository list into the page structure returned to the client.
			APIPageList<AttachmentPo> apiPageData = getAPIPageList(data);
			result.setData(apiPageData);
		} catch (Exception ex) {
			// Any failure, including one while building the filter, yields the ERROR_ATTACHMENT
			// code and text instead of propagating.
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}

	/**
	 * 根据ID查询获取【附件】对象实例
	 *
	 * @param attachmentId 附件id
	 */
	@ApiOperation(value = "查询", notes = "根据id查询")
	@Override
	public APIResult<AttachmentPo> get(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId) {
		APIResult<AttachmentPo> result = new APIResult<AttachmentPo>();
		try {
			AttachmentPo attachment = this.attachmentRepository.get(attachmentId);
			result.setData(attachment);
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}

	/**
	 * 保存【附件】对象实例
	 *
	 * @param attachmentPo 【附件】对象实例
	 */
	@ApiOperation(value = "保存", notes = "保存【附件】信息", extensions = {
			@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")) })
	@Override
	@Signature
	public APIResult<Void> save(@ApiParam(name = "attachmentPo", value = "附件对象", required = true) @RequestBody(required = true) AttachmentPo attachmentPo) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// The id is read from attachmentPo after the save call, so the client receives
			// whatever id that object holds once saving is done.
			this.attachment.save(attachmentPo);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.file.provider.AttachmentProvider.save"));
			// The id travels as a result variable named id because the data type of this result is
			// Void.
			result.addVariable("id", attachmentPo.getId());
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}

	/**
	 * 根据附件id修改附件名称
	 *
	 * @param attachmentId 附件id
	 * @param fileName 附件名称
	 */
	@ApiOperation(value = " 修改附件名", notes = " 修改附件名", extensions = {
			@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")) })
	@Override
	@Signature
	public APIResult<Void> modifyName(@ApiParam(name = "attachmentId", value = "附件id", required = true) @RequestParam(name = "attachmentId", required = true) String attachmentId, @ApiParam(name = "fileName", value = "附件名称", required = true) @RequestParam(name = "fileName", required = true) String fileName) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Loads the stored record, changes only fileName and writes the whole record back
			// through the domain bean, so all other fields keep their stored values.
			AttachmentPo po = this.attachmentRepository.get(attachmentId);
			po.setFileName(fileName);
			
			this.attachment.update(po);
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.file.provider.AttachmentProvider.modifyName"));
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}

	/**
	 * 批量删除【附件】记录
	 *
	 * @param attachmentIds 附件ID数组
	 */
	@ApiOperation(value = "批量删除【附件】记录", notes = "批量删除【附件】记录", extensions = {
			@Extension(properties = @ExtensionProperty(name = "submitCtrl", value = "Y")) })
	@Override
	@Signature
	public APIResult<Void> remove(@ApiParam(name = "attachmentIds", value = "附件ID数组", required = true) @RequestParam(name = "attachmentIds", required = true) String[] attachmentIds) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Ownership is checked against the stored records before any deletion, so a single
			// foreign id makes the whole batch fail with an error result and nothing is deleted.
			checkCreator(this.attachmentRepository.findByIds(Arrays.asList(attachmentIds)));
			// Set by com.lc.ibps.remove-attachment-of-physical, false by default: true sends the
			// ids to the upload service's deleteFile, false removes them through the domain bean's
			// deleteByIds.
			if(this.isRemoveAttachmentOfPhysical) {
				this.getUploadService().deleteFile(attachmentIds);
			}
			else {
				this.attachment.deleteByIds(attachmentIds);
			}
			
			result.setMessage(I18nUtil.getMessage("com.lc.ibps.cloud.file.provider.AttachmentProvider.remove"));
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}

	/**
	 * 获取附件的id,fileName,ext,totalBytes,createTime字段文件数据
	 *
	 * @param idKeyVo 附件id集合
	 */
	@ApiOperation(value = "附件数据转换", notes = "附件数据转换")
	@Override
	public APIResult<Map<String, Map<String, String>>> transfer(@ApiParam(name = "idKeyVo", value = "附件id集合", required = true) @RequestBody(required = true) IdKeyVo idKeyVo) {
		APIResult<Map<String, Map<String, String>>> result = new APIResult<Map<String, Map<String, String>>>();
		try {
			Map<String, Map<String, String>> mapData = new HashMap<String, Map<String, String>>();
			// With no ids the lookup is skipped and an empty map is returned rather than an error.
			if(BeanUtils.isNotEmpty(idKeyVo.getIds())){
				List<AttachmentPo> pos = this.attachmentRepository.findByIds(idKeyVo.getIds());
				// Ids with no stored record get no entry; the outer map is keyed by attachment id
				// so callers look each id up directly.
				for (AttachmentPo po : pos) {
					Map<String, String> map = new HashMap<String, String>();
					map.put("id", po.getId());
					map.put("fileName", po.getFileName());
					map.put("ext", po.getExt());
					// The numeric size is rendered as text, for example 2048 becomes "2048",
					// because the inner map holds only strings.
					map.put("totalBytes", StringUtil.build(po.getTotalBytes()));
					map.put("createTime", DateFormatUtil.format(po.getCreateTime(), "yyyy-MM-dd HH:mm:ss"));
					mapData.put(po.getId(), map);
				}
				
			}
			result.setData(mapData);
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), ex);
		}
		return result;
	}
	
	/**
	 *  设置分类
	 * @param attachmentIds 附件定义ID列表
	 * @param typeId 分类类型ID
	 */
	@ApiOperation(value = "设置分类", notes = "设置分类")
	@Override
	public APIResult<Void> setCategory(@ApiParam(name = "attachmentIds", value = "附件定义Id列表", required = true) @RequestParam(required = true, name = "attachmentIds") List<String> attachmentIds, @ApiParam(name = "typeId", value = "分类类型Id", required = true) @RequestParam(required = true, name = "typeId") String typeId) {
		APIResult<Void> result = new APIResult<Void>();
		try {
			// Moves all listed attachments to the given category in one call; a failure is
			// reported under ERROR_FILE_DIRECTORY_ATTACHMENT rather than ERROR_ATTACHMENT, and
			// success sets no message.
			this.attachment.updateDirectoryType(attachmentIds, typeId);
		} catch (Exception ex) {
			this.setExceptionResult(result, StateEnum.ERROR_FILE_DIRECTORY_ATTACHMENT.getCode(), StateEnum.ERROR_FILE_DIRECTORY_ATTACHMENT.getText(), ex);
		}
		return result;
	}
}
