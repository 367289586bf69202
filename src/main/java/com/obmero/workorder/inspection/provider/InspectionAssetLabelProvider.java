/*
 * Supplies the text for each column of the asset table from an AssetObject, and never supplies
 * images. Elements that are not AssetObject, and column indexes outside 0 to 7, show an empty
 * string.
 */
package com.obmero.workorder.inspection.provider;

import com.obmero.utils.entities.AssetObject;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * 添加资产 TableViewer 列标签显示
 * 
 */
public class InspectionAssetLabelProvider extends LabelProvider implements ITableLabelProvider{

	private static final long serialVersionUID = 1L;

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		String str="";
		if(element instanceof AssetObject){
			AssetObject obj=(AssetObject) element;
			switch (columnIndex) {
			case 0:
				str=obj.getAssetCode();
				break;
			case 1:
				str=obj.getAssetName();
				break;
			case 2:
				// Brand and specification are joined with no separator, so "A" and "B" show as
				// "AB".
				str=obj.getBrands()+obj.getSpecification();
				break;
			case 3:
				str=obj.getRunState();
				break;
			case 4:
				str=obj.getOperationsLeader();
				break;
			case 5:
				str=obj.getOwnersLeader();
				break;
			case 6:
				str=obj.getRunState();
				break;
			case 7:
				str=obj.getFaultHandlerContent();
				break;
			}
		}
		return str;
	}
	

}
