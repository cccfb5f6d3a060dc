/*
 * Serves stored attachments over HTTP: plain download, inline preview, raw bytes, zipped folders
 * under the attachment root, avatars, an import template and editor requests. Preview and office
 * turn office documents into PDF. They write the source bytes into a local output folder and hand
 * them to a pooled OpenOffice connection on a shared executor, bounded by a timeout. Converted
 * PDFs and source copies are kept on disk by attachment id, so later requests reuse them and pdf
 * serves the kept file. Concurrent previews of one attachment are coordinated through unique
 * handler validators plus a file monitor, with a fallback to uniquely named files after a short
 * wait. Most endpoints catch every exception and answer with a file-not-found response instead of
 * propagating it.
 */
package com.lc.ibps.cloud.file.provider;

import cn.hutool.core.io.FileUtil;

import com.artofsolving.jodconverter.openoffice.connection.OpenOfficeConnection;
import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.file.FileInfo;
import com.lc.ibps.base.core.util.ArrayUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ZipUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.executor.ExecutorServiceFactory;
import com.lc.ibps.base.framework.id.UniqueIdUtil;
import com.lc.ibps.base.framework.request.signature.annotation.Signature;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationErrors;
import com.lc.ibps.base.framework.validation.handler.HandlerValidationUtil;
import com.lc.ibps.base.framework.validation.handler.IHandlerValidator;
import com.lc.ibps.base.framework.validation.handler.impl.UniqueHandlerValidation;
import com.lc.ibps.base.web.util.AppFileUtil;
import com.lc.ibps.base.web.util.RequestUtil;
import com.lc.ibps.cloud.entity.APIResult;
import com.lc.ibps.cloud.file.listener.PdfFileAlterationListenerAdaptor;
import com.lc.ibps.cloud.file.pool.OfficeCallable;
import com.lc.ibps.cloud.file.pool.OfficeConnectionCommonsPool2Factory;
import com.lc.ibps.cloud.file.util.FileCleanUtil;
import com.lc.ibps.common.file.persistence.entity.AttachmentPo;
import com.lc.ibps.common.file.repository.AttachmentRepository;
import com.lc.ibps.components.upload.baidu.ueditor.ActionEnter;
import com.lc.ibps.components.upload.util.UploadUtil;
import com.lc.ibps.file.server.api.IDownloadService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiParam;
import io.swagger.annotations.Extension;
import io.swagger.annotations.ExtensionProperty;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.monitor.FileAlterationMonitor;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Service;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * <pre>
 * 描述：控制器 处理器
 * </pre>
 */
@Api(tags = { "文件下载" }, value = "文件下载")
@Service
public class DownloadProvider extends GenericUploadProvider implements IDownloadService {

	@Value("${office.method:local}")
	private String method;

	@Value("${office.ip:127.0.0.1}")
	private String ip;

	@Value("${office.port:8100}")
	private int port;

	@Value("${office.lock:false}")
	private boolean lock;

    // Upper bound, in seconds, that singleManager waits for one conversion task before cancelling
    // it and reporting failure; defaults to 30.
    @Value("${office.execute-timeout-sec:30}")
    private Long executeTimeoutSec;

	// Classpath resource name of the user import template; downloadExampleEmployee also uses it as
	// the name of the downloaded file.
	@Value("${example.employee.file.name:user_example.xlsx}")
	private String employeeFileName;

	private AttachmentRepository attachmentRepository;

    // Pool that singleManager borrows OpenOffice connections from and passes to OfficeCallable;
    // its active, idle and waiting counts also appear in debug logs.
    private OfficeConnectionCommonsPool2Factory officeConnectionCommonsPool2Factory;

    @Autowired
    public void setOfficeConnectionCommonsPool2Factory(OfficeConnectionCommonsPool2Factory officeConnectionCommonsPool2Factory) {
        this.officeConnectionCommonsPool2Factory = officeConnectionCommonsPool2Factory;
    }

    @Autowired
	public void setAttachmentRepository(AttachmentRepository attachmentRepository){
		this.attachmentRepository = attachmentRepository;
	}

	// Looks up the attachment record, fetches its bytes through the store-type-aware download and
	// writes them as a file named from the stored name and extension. An empty FileInfo leaves the
	// response untouched, and any exception is logged and turned into the not-exists response.
	@Override
	@ApiOperation(value = "文件下载", notes = "文件下载")
	public void download(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true) String attachmentId) {
		try {
			AttachmentPo attachmentPo = attachmentRepository.get(attachmentId);
			FileInfo fileInfo = downloadFileInfoCompatibleWithSpecifiedStoreType(attachmentPo);
			if (BeanUtils.isNotEmpty(fileInfo)) {
				byte[] fileBlob = fileInfo.getFileBytes();
				String fileName = UploadUtil.getFileName(fileInfo.getFileName(),fileInfo.getExt());
				RequestUtil.downLoadFileByByte(getRequest(), getResponse(), fileBlob, fileName);
			}
		} catch (Exception e) {
			logger.error("/upload/download", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	@Override
	@ApiOperation(value = "预览", notes = "对于文件的进行预览")
	public void preview(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true) String attachmentId,
			@ApiParam(name = "charset", value = "字符编码", required = false)@RequestParam(name="charset", required = false) String charset) {
		ServletOutputStream stream = null;
		InputStream is = null;
		// Byte offset to start sending from; stays 0 unless a video request carries a Range
		// header.
		long range = 0;
		String[] image = new String[] { "jpg","jpeg", "png", "gif" };
		String[] video = new String[] { "mp3","mp4","MP3","MP4" };

		String[] office = new String[] { "doc", "docx", "ppt", "pptx", "xls", "xlsx" };
		IHandlerValidator<UniqueHandlerValidation> validator = null;
		FileAlterationMonitor fileAlterationMonitor = null;
		try{
			AttachmentPo attachmentPo = attachmentRepository.get(attachmentId);		
			String ext = attachmentPo.getExt();
			// Office formats are labelled application/pdf because they are converted before being
			// sent.
			if ("pdf".equalsIgnoreCase(ext) || ArrayUtil.contains(office, ext)) {
				getResponse().setContentType("application/pdf");
			} else {
				if (ArrayUtil.contains(image, ext)) {
					getResponse().setContentType("image/png");
				} else if (ArrayUtil.contains(video,ext)){
					long len = attachmentPo.getTotalBytes();
					String rangeString = getRequest().getHeader("Range");
					if (rangeString != null) {
						// Takes the text between '=' and '-' as the start offset: for "bytes=100-"
						// and a 1000-byte file, range is 100, Content-Length becomes 900 and
						// Content-Range reads bytes 100-999/1000.
						range = Long.valueOf(rangeString.substring(rangeString.indexOf("=") + 1, rangeString.indexOf("-")));
						getResponse().setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
					}
					getResponse().setContentType("video/"+ext.toLowerCase());
					getResponse().setHeader("content-disposition", "attachment;filename="+ URLEncoder.encode(StringUtil.build(attachmentPo.getFileName(),".",ext), "UTF-8"));
		            getResponse().setContentLengthLong(len - range);
		            getResponse().setHeader("Content-Range", StringUtil.build("bytes ", range, "-", len - 1, "/", len));
		            getResponse().setHeader("Accept-Ranges", "bytes");
				}else{
					getResponse().setContentType("text/html");
				}
			}

			// Office documents are converted in a shared output folder. The normal pair of paths
			// is attachmentId.pdf and attachmentId.ext, and the timeout pair inserts a fresh
			// unique id and TIMEOUT_STR, so a waiting request writes to files no other request
			// uses.
			if (ArrayUtil.contains(office, ext)) {
				String path = FileCleanUtil.getOfficOutputDir();
				String filePath = UploadUtil.mergeAbsolutePath(path,FileCleanUtil.FILE_RELATIVE_PATH);
				String uid = UniqueIdUtil.getId();
				String destFile = StringUtil.build(filePath, File.separator, attachmentId, ".pdf");
				String destFileTimeout = StringUtil.build(filePath, File.separator, attachmentId, ".",uid,FileCleanUtil.TIMEOUT_STR,"pdf");
				String sourceFile = StringUtil.build(filePath, File.separator, attachmentId, ".",ext);
				String sourceFileTimeout = StringUtil.build(filePath, File.separator, attachmentId, ".",uid,FileCleanUtil.TIMEOUT_STR,ext);

				// The unique validator keyed by the attachment id under attachment/preview decides
				// who converts: an error is handled as the busy case, and no error leads straight
				// to conversion, as the existing note below says.
				validator = HandlerValidationUtil.createUniqueHandlerValidator2("attachment", "preview",null,null);
				HandlerValidationErrors errors = validator.validate(new String[]{attachmentId});

				if(null != errors && errors.hasError()){
					// When busy and the PDF is absent or still zero bytes, the code watches the
					// expected output through a monitor that shares this lock object. It waits at
					// most 3 seconds, or less if notified, then converts into the timeout-named
					// PDF. When busy and a non-empty PDF already exists, that PDF is read as is.
					if(!FileUtil.exist(destFile) || FileUtil.size(new File(destFile)) == 0){	// 转换中的文件是空的
						String lock = new String("0");
						File outputFile = new File(destFile);
						fileAlterationMonitor = PdfFileAlterationListenerAdaptor.start(lock,outputFile);

						synchronized (lock) {
							logger.warn("file preview lock waiting.");
							lock.wait(3000);
						}
						destFile= destFileTimeout;
						office2pdf(attachmentPo,destFile,sourceFile,sourceFileTimeout);
					}
				}else{					//没有锁，转换
					office2pdf(attachmentPo,destFile,sourceFile,sourceFileTimeout);
				}
				// Reads whichever PDF path was finally chosen fully into memory before streaming.
				byte[] readByte = com.lc.ibps.base.core.util.FileUtil.readByte(destFile);
				is = new ByteArrayInputStream(readByte);
			} else {
				// Non-office files are served from their stored bytes, skipping the range offset
				// so a partial video response starts at the requested byte.
				FileInfo fileInfo =downloadFileInfoCompatibleWithSpecifiedStoreType(attachmentPo);
				is = new ByteArrayInputStream(fileInfo.getFileBytes());
				is.skip(range);
			}
			HttpServletResponse response = getResponse();
			if(StringUtil.isNotEmpty(charset)){
				response.setCharacterEncoding(charset);
			}
			stream = response.getOutputStream();
			// Copies in 1024-byte chunks until read returns -1.
			byte[] bs = new byte[1024];
			int n = 0;
			while ((n = is.read(bs)) != -1) {
				stream.write(bs, 0, n);
			}
			stream.flush();
		}catch (Exception e) {
			logger.error(e.getMessage(), e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}finally {
			// Cleanup runs on every path: the monitor is stopped (it is null when none was
			// started), processAfterInvoke is paired with the validator created above, and both
			// streams are closed.
			PdfFileAlterationListenerAdaptor.stop(fileAlterationMonitor);
			HandlerValidationUtil.processAfterInvoke(validator);
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Makes sure a local copy of the source exists, then converts it to destFile unless a
	// non-empty PDF is already there. Writing the source is guarded by a second unique validator
	// (attachment/write.source). If that reports an error and the source file does not exist yet,
	// this call waits up to 3 seconds on a file monitor, then writes its own copy to
	// sourceFileTimeout and converts from that. A non-zero conversion result raises
	// IllegalStateException.
	private void office2pdf(AttachmentPo attachmentPo, String destFile, String sourceFile,String sourceFileTimeout) throws Exception {
		IHandlerValidator<UniqueHandlerValidation> validator = null;
		FileAlterationMonitor fileAlterationMonitor = null;
		try {
			validator = HandlerValidationUtil.createUniqueHandlerValidator2("attachment","write.source",null,null);
			HandlerValidationErrors errors = validator.validate(new String[]{attachmentPo.getId()});

			if(null != errors && errors.hasError()){
				if(!FileUtil.exist(sourceFile)){
					String lock = new String("0");
					File outputFile = new File(sourceFile);
					fileAlterationMonitor =  PdfFileAlterationListenerAdaptor.start(lock,outputFile);

					synchronized (lock){
						logger.warn("file preview write source file lock waiting.");
						lock.wait(3000);
					}
					sourceFile = sourceFileTimeout;
					writeSourceFile(attachmentPo,sourceFile);
				}
			}else{
				writeSourceFile(attachmentPo,sourceFile);
			}
		} catch (Exception e){
			logger.error(e.getMessage(), e);
			// Rethrown after logging so the caller's handler sends the not-exists response; the
			// finally block still releases the monitor and validator first.
			throw e;
		}finally {
			PdfFileAlterationListenerAdaptor.stop(fileAlterationMonitor);
			HandlerValidationUtil.processAfterInvoke(validator);
		}

		if (!FileUtil.exist(destFile)) {
			if (office2PDF(sourceFile, destFile) != 0) {
				throw new IllegalStateException("文件转换失败：" + sourceFile);
			}
		}else{
			byte[] readByte = com.lc.ibps.base.core.util.FileUtil.readByte(destFile);
			// A zero-byte PDF left at destFile is deleted and the whole method re-entered, which
			// repeats both the source step and the conversion; the source path chosen above is
			// passed on, so a timeout-named copy is reused.
			if(readByte.length == 0){
				FileUtil.del(destFile);
				office2pdf(attachmentPo,destFile,sourceFile,sourceFileTimeout);
			}else{
				//转换完成
			}
		}
	}

	// Downloads the attachment bytes and writes them to sourceFile, creating parent folders, but
	// only when that file does not exist yet, so an existing copy is reused without fetching
	// again.
	private void writeSourceFile(AttachmentPo attachmentPo, String sourceFile) throws Exception {
		if(!FileUtil.exist(sourceFile)){
			com.lc.ibps.base.core.util.FileUtil.createFolderFile(sourceFile);
			FileInfo fileInfo =downloadFileInfoCompatibleWithSpecifiedStoreType(attachmentPo);
			com.lc.ibps.base.core.util.FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
		}
	}

	/**
	 * 删除文件
	 */
	@ApiOperation(value="删除文件", notes="删除文件", extensions = {@Extension(
			properties = { @ExtensionProperty(name="submitCtrl",value="Y") })
	})
	@Override
	@Signature
	public APIResult<Void> delete(@ApiParam(name ="attachmentIds", value = "附件Id数组", required = true)@RequestParam(name="attachmentIds", required = true) String[] attachmentIds) {
		// Loads the records for all given ids and passes them to checkCreator before removing the
		// stored files. Any exception becomes an ERROR_ATTACHMENT result rather than an HTTP
		// error, and success carries the message 删除成功.
		APIResult<Void> result = new APIResult<>();
		try {
			List<AttachmentPo> attachmentPos = attachmentRepository.findByIds(Arrays.asList(attachmentIds));
			checkCreator(attachmentPos);
			deleteFileCompatibleWithSpecifiedStoreType(attachmentPos);
			result.setMessage("删除成功");
		} catch (Exception e) {
			setExceptionResult(result, StateEnum.ERROR_ATTACHMENT.getCode(), StateEnum.ERROR_ATTACHMENT.getText(), e);
		}
		return result;
	}

	// Sends the attachment bytes labelled image/jpeg; null or empty content yields an empty body
	// instead of an error.
	@ApiOperation(value = "获取图片", notes = "对于图片的进行预览")
	public void getImage(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true) String attachmentId) {
		try {
			byte[] bytes = getUploadService().getFile(attachmentId);
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			getResponse().setContentType("image/jpeg; charset=UTF-8");
			getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			logger.error("/download/getImage", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	// Same lookup and empty-content handling as getImage, but no content type is set.
	@ApiOperation(value = "获取文件", notes = "获取文件")
	public void getFile(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true) String attachmentId) {
		try {
			byte[] bytes = getUploadService().getFile(attachmentId);
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			getResponse().getOutputStream().write(bytes);
		} catch (Exception e) {
			logger.error("/download/getFile", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	// Returns the bytes to the caller, or an empty array for null or empty content. After an
	// exception it writes the not-exists response and returns null.
	@ApiOperation(value = "获取文件字节流", notes = "获取文件字节流")
	public byte[] getFileByte(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true) String attachmentId) {
		try {
			byte[] bytes = getUploadService().getFile(attachmentId);
			if (bytes == null || bytes.length <= 0) {
				bytes = "".getBytes();
			}
			return bytes;
		} catch (Exception e) {
			logger.error("/download/getFileByte", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
			
			}
			return null;
		}
	}

	// Zips a file or folder under the attachment root and sends the archive. The root is
	// normalized to end in exactly one separator, and each '/' in the request path becomes the
	// platform separator. With root /data/attach and filePath docs/a, the zip is
	// /data/attach/docs/a.zip, sent as fileName.zip. The delete flag is passed to ZipUtil.zip, and
	// when it is true the zip is also removed after sending.
	@ApiOperation(value = "附件下载", notes = "附件下载", hidden = true)
	public void downloadByPath(@ApiParam(name = "filePath", value = "附件保存路径", required = true)@RequestParam(name="filePath", required = true) String filePath,
			@ApiParam(name = "fileName", value = "附件名称", required = true) @RequestParam(name="fileName", required = true)String fileName,
			@ApiParam(name = "delete", value = "是否删除", required = false) @RequestParam(defaultValue="false", name="delete", required = false) boolean delete) {
		try {
			String basePath = StringUtil.build(StringUtil.trimSuffix(AppFileUtil.ATTACH_PATH, File.separator), File.separator);
			String fullPath = StringUtil.build(basePath, filePath.replace("/", File.separator));
			// Rejects paths whose canonical form leaves the root, such as docs/../../etc.
			if (!isInsideFolder(basePath, fullPath)) {
				throw new IllegalArgumentException("filePath");
			}
			ZipUtil.zip(fullPath,delete);
			String zipFullName = StringUtil.build(fullPath, ".zip");
			RequestUtil.downLoadFile(getRequest(), getResponse(), zipFullName, StringUtil.build(fileName, ".zip"));
			if(delete){
				com.lc.ibps.base.core.util.FileUtil.deleteFile(zipFullName);
			}
		} catch (Exception e) {
			logger.error("/download/download", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	// Canonicalizes both paths, which resolves . and .. segments, then walks up the target's
	// parents looking for the base. Only strict descendants pass, so the base itself returns
	// false. Example: base /data/attach and path /data/attach/../etc become /data/attach and
	// /data/etc, whose parents /data and / never match, so the result is false.
	private static boolean isInsideFolder(String basePath, String path) throws IOException {
		File baseDir = new File(basePath).getCanonicalFile();
		File target = new File(path).getCanonicalFile();
		for (File parent = target.getParentFile(); parent != null; parent = parent.getParentFile()) {
			if (parent.equals(baseDir)) {
				return true;
			}
		}
		return false;
	}


	// Writes the attachment bytes. On any failure it falls back to the default image under the web
	// root, and only if that also fails does it send the not-exists response.
	@ApiOperation(value = "获取头像", notes = "获取头像", hidden = true)
	public void getAvatar( @ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true)String attachmentId) {
		try {
			byte[] fileBlob = getUploadService().getFile(attachmentId);
			getResponse().getOutputStream().write(fileBlob);
		} catch (Exception e) {
			logger.error("/attachment/getAvatar", e);
			String fullPath = AppFileUtil.getRealPath("/commons/image/default_use_image.jpg");
			try {
				byte[] bytes = com.lc.ibps.base.core.util.FileUtil.readByte(fullPath);
				getResponse().getOutputStream().write(bytes);
			} catch (Exception e2) {
				logger.error("/download/getAvatar", e2);
				try {
					RequestUtil.responseNotExsitsFile(getResponse());
				} catch (IOException e1) {
				
				}
			}
		}
	}


	// Prepares the stored PDF that pdf later serves, writing no body on success. An office file
	// gets its source copy written once and is converted only when no PDF exists. A failed
	// conversion deletes any partial PDF and ends in the not-exists response. A pdf attachment is
	// copied straight to the same attachmentId.pdf path, and other extensions or an empty FileInfo
	// do nothing.
	@ApiOperation(value = " 获取office控件", notes = "获取office控件", hidden = true)
	public void office(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true)String attachmentId) {
		try {
			String path = FileCleanUtil.getOfficOutputDir();
			FileInfo fileInfo = getUploadService().downloadFile(attachmentId);
			if (BeanUtils.isNotEmpty(fileInfo)) {
				String ext = fileInfo.getExt();
				String[] office = new String[] { "doc", "docx", "ppt", "pptx","xls", "xlsx" };

				String filePath = UploadUtil.mergeAbsolutePath(path,FileCleanUtil.FILE_RELATIVE_PATH);
				String destFile = StringUtil.build(filePath, File.separator, attachmentId, ".pdf");
				if (ArrayUtil.contains(office, ext)) {
					String sourceFile = StringUtil.build(filePath, File.separator, attachmentId, ".", ext);
					if (!com.lc.ibps.base.core.util.FileUtil.isExistFile(sourceFile)) {
						com.lc.ibps.base.core.util.FileUtil.createFolderFile(sourceFile);
						com.lc.ibps.base.core.util.FileUtil.writeByte(sourceFile, fileInfo.getFileBytes());
					}
					// Short-circuit: conversion runs only when the PDF is missing.
					if (!com.lc.ibps.base.core.util.FileUtil.isExistFile(destFile) && office2PDF(sourceFile, destFile) != 0) {
						FileUtil.del(destFile);
						throw new IllegalStateException("文件转换失败：" + sourceFile);
					}
				} else if (StringUtil.isNotEmpty(ext) && "pdf".equalsIgnoreCase(ext)) {
					if (!com.lc.ibps.base.core.util.FileUtil.isExistFile(destFile)) {
						com.lc.ibps.base.core.util.FileUtil.createFolderFile(destFile);
						com.lc.ibps.base.core.util.FileUtil.writeByte(destFile,fileInfo.getFileBytes());
					}
				}
			}
		} catch (Exception e) {
			logger.error("/download/office", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	// Sends the stored attachmentId.pdf from the office output folder, named after the bare
	// attachment id; the folder check stops an id carrying path segments from reaching files
	// outside it.
	@ApiOperation(value = " pdf 输入", notes = "pdf 输入", hidden = true)
	public void pdf(@ApiParam(name = "attachmentId", value = "附件id", required = true)@RequestParam(name="attachmentId", required = true)String attachmentId) {
		try {
			String path = FileCleanUtil.getOfficOutputDir();
			String filePath = UploadUtil.mergeAbsolutePath(path,FileCleanUtil.FILE_RELATIVE_PATH);
			String destFile = StringUtil.build(filePath, File.separator, attachmentId, ".pdf");
			if (!isInsideFolder(filePath, destFile)) {
				throw new IllegalArgumentException("attachmentId");
			}
			RequestUtil.downLoadFile(getRequest(), getResponse(), destFile, attachmentId);
		} catch (Exception e) {
			logger.error("/download/pdf", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}


	/**
	 * office2PDF转换器
	 *
	 * @param sourceFile
	 *            源文件名称
	 * @param destFile
	 *            目标文件名称
	 */
	private int office2PDF(String sourceFile, String destFile) {
		// Returns 0 on success and 1 on failure, exactly as singleManager reports.
		return singleManager(sourceFile,destFile);
	}

    // Borrows a pooled OpenOffice connection, runs the conversion as an OfficeCallable on the
    // shared executor and waits up to executeTimeoutSec seconds. Returns 0 when the task finishes
    // in time. Every failure is logged and reported as 1, including a null connection, a timeout,
    // an interruption or an exception inside the task.
    private int singleManager(String sourceFile, String destFile) {
    	try {
            File inputFile = new File(sourceFile);
            File outputFile = new File(destFile);
       	 	// Creates the output folder when it is missing so the converter has somewhere to write
       	 	// the PDF.
       	 	if (!outputFile.getParentFile().exists()){
                outputFile.getParentFile().mkdirs();
            }

       	 	if(logger.isDebugEnabled()){
                logger.debug("请求前-连接池数量：活跃={}，空闲={}，等待={}", officeConnectionCommonsPool2Factory.active(), officeConnectionCommonsPool2Factory.idle(), officeConnectionCommonsPool2Factory.waiters());
            }
            
            OpenOfficeConnection connection = officeConnectionCommonsPool2Factory.getConnection();
            
            if(logger.isDebugEnabled()){
               logger.debug("请求后-连接池数量：活跃={}，空闲={}，等待={}", officeConnectionCommonsPool2Factory.active(), officeConnectionCommonsPool2Factory.idle(), officeConnectionCommonsPool2Factory.waiters());
            }
            
        	// A null connection is turned into an exception so it goes through the same failure
        	// path.
        	if(Objects.isNull(connection)){
        		throw new IllegalArgumentException();
        	}
            ExecutorService executor = ExecutorServiceFactory.getDefaultSharedExecutorService();
            Callable<Void> task = new OfficeCallable(officeConnectionCommonsPool2Factory,connection,inputFile, outputFile);
            Future<?> future = executor.submit(task);
            try {
                future.get(executeTimeoutSec, TimeUnit.SECONDS);
                return 0;
            } catch (TimeoutException | InterruptedException | ExecutionException e) {
                // On failure the borrowed connection goes back to the pool and the task is
                // cancelled with interruption, then the exception is rethrown to the outer
                // handler.
                officeConnectionCommonsPool2Factory.releaseConnection(connection);
                future.cancel(true);
                throw e;
            }
        } catch (Exception e) {
            logger.error("/download/office :",e);
            return 1;
        }
   }

	// Hands the request to the UEditor ActionEnter with the servlet context root as base path and
	// returns its response text; an exception yields an empty string.
	@ApiOperation(value="ueditor请求", notes="ueditor请求")
	public String ueditor(HttpServletRequest request) {
		try {
			String rootPath = request.getSession().getServletContext().getRealPath("/");
			return new ActionEnter(request, rootPath).exec();
		} catch (Exception e) {
			logger.error("/ueditor/action", e);
			return "";
		}
	}


	// Same behavior as ueditor, offered under a second entry point.
	@ApiOperation(value="ueditor请求", notes="ueditor请求")
	public String ueditorAction(HttpServletRequest request) {
		try {
			String rootPath = request.getSession().getServletContext().getRealPath("/");
			return new ActionEnter(request, rootPath).exec();
		} catch (Exception e) {
			logger.error("/ueditor/action", e);
			return "";
		}
	}

	// Sends the classpath template named by employeeFileName. The buffer is sized from
	// contentLength and filled with readNBytes, and when the resource is missing nothing is
	// written.
	@Override
	@ApiOperation(value = "下载用户导入模板", notes = "下载用户导入模板")
	public void downloadExampleEmployee() {
		try {
			ClassPathResource resource = new ClassPathResource(this.employeeFileName);
			if (resource.exists()) {
				byte[] bytes = new byte[(int) resource.contentLength()];
				InputStream fis = null;
				try {
					fis = resource.getInputStream();
					fis.readNBytes(bytes, 0, bytes.length);
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fis != null) {
						fis.close();
					}
				}
				RequestUtil.downLoadFileByByte(getRequest(), getResponse(), bytes, this.employeeFileName);
			}
		} catch (Exception e) {
			logger.error("/download/example/employee", e);
			try {
				RequestUtil.responseNotExsitsFile(getResponse());
			} catch (IOException e1) {
				
			}
		}
	}

}
