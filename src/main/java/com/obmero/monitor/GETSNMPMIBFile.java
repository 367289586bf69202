/*
 * Collects the file names of every .txt and .mib file under the MIB store directory, searching
 * subdirectories too, and returns them as one JSON array string under "FileNames" in a single-row
 * result list. On any exception the names gathered so far are still returned, so the caller gets
 * an empty or partial array instead of an error.
 */
package com.obmero.monitor;

import Siteview.Api.ISiteviewApi;

import com.obmero.common.utils.FilePathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.commons.io.FileUtils;

import siteview.IFunctionExtension;

/*
 *
 *	"description":"获取MIB库中的文件名列表"
 */
public class GETSNMPMIBFile implements IFunctionExtension {

	@Override
	public List<Map<String, String>> executeFunct(ISiteviewApi api,
			Map<String, String> inputParamMap) {
		List<Map<String, String>> results = new ArrayList<Map<String,String>>();
		Map<String, String> result = new HashMap<String, String>();

		String path = null;
		List<String> fileNames = new ArrayList<String>();
		try{
			path = FilePathUtils.getPath("com.obmero.mib.store","mibstore");
			Collection<File> mibFileCol = FileUtils.listFiles(new File(path), new String[]{"txt","mib"}, true);
			Iterator<File> iter = mibFileCol.iterator();
			while (iter.hasNext()) {
				File subFile = iter.next();
				// Only the bare name is kept, so same-named files in different subdirectories
				// appear twice.
				fileNames.add(subFile.getName());
			}
			result.put("FileNames",JSONArray.fromObject(fileNames).toString());
		}catch(Exception e){
			result.put("FileNames",JSONArray.fromObject(fileNames).toString());
		}
		results.add(result);
		return results;
	}
}
