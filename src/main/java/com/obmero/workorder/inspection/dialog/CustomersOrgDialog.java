/*
 * Shows the organizations a login can see as a tree and returns the one chosen as an OrgVO. The
 * static getOrgVoData queries organizations joined through their safety groups. It returns all of
 * them for the "服务台" role or a super admin, and otherwise only those linked to the login. It turns
 * each row into an OrgVO, links children to parents by code and returns the top-level list. The
 * inner providers draw that list, and OK stores the first selected OrgVO in selection.
 */
package com.obmero.workorder.inspection.dialog;

import Siteview.Api.ISiteviewApi;
import Siteview.DataRow;
import Siteview.DataTable;
import Siteview.SiteviewException;
import Siteview.Windows.Forms.ConnectionBroker;

import com.obmero.utils.db.DBUtils;
import com.obmero.workorder.inspection.entities.OrgVO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class CustomersOrgDialog extends Dialog{
	
	private static final long serialVersionUID = 1L;

	private TreeViewer treeViewer;
	
	private String loginId;
	
	private ISiteviewApi api;
	/** 选择的组织    */
	private OrgVO selection;
	
	private String role;

	/**
	 * Protected, so only this package or subclasses can create the dialog.
	 */
	protected CustomersOrgDialog(Shell parentShell,String loginId,String role) {
		super(parentShell);
		this.loginId=loginId;
		this.role=role;
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
	}
	
	@Override
	protected Point getInitialSize() {
		return new Point(300, 400);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		api=ConnectionBroker.get_SiteviewApi();
		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1)
        .extendedMargins(0, 0, 0, 0).applyTo(composite);
		treeViewer = new TreeViewer(composite);
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		treeViewer.setLabelProvider(new OrgTreeLabelProvider());
		treeViewer.setContentProvider(new OrgTreeContentProvider());
		treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));
		initData();
		return composite;
	}
	
	private void initData() {
		// Needs both api and treeViewer, so it runs at the end of createDialogArea.
		treeViewer.setInput(getOrgVoData(api, loginId,role));
		treeViewer.expandAll();
	}
	
	/**
	 * Static, so other code can build the same tree without opening the dialog; the returned list
	 * holds only top-level nodes, and the other nodes are reached through getChildren.
	 */
	public static List<OrgVO> getOrgVoData(ISiteviewApi api,String loginId,String role){
		String sql="SELECT o.o_name,o.parentId,og.safegroup_id,o.o_desc,o.maplv,o.o_code,o.in_host FROM UserAndOrganizeRel uo,OrganizeAndSafeGroupRel og,Organization o WHERE uo.safegroup_id=og.safegroup_id AND og.organize_id=o.RecId AND uo.loginId='%s'";
		DataTable dt=new DataTable();
		try {
			// The role string is compared first; api.isSuperAdminRole is only asked when the role
			// does not match.
			if("服务台".equals(role) || api.isSuperAdminRole()){
				sql="SELECT o.o_name,o.parentId,og.safegroup_id,o.o_desc,o.maplv,o.o_code,o.in_host FROM OrganizeAndSafeGroupRel og,Organization o WHERE  og.organize_id=o.RecId ";
				dt=DBUtils.select(sql, api);
			}else{
				dt = DBUtils.select(String.format(sql, loginId==null?null:loginId.replace("'", "''")),api);
			}
		} catch (SiteviewException e) {
			e.printStackTrace();
		}
		Map<String, OrgVO> map=new HashMap<String, OrgVO>();
		Map<String, OrgVO> childMap=new HashMap<String, OrgVO>();
		Map<String, OrgVO> rootMap=new HashMap<String, OrgVO>();
		List<OrgVO> childList=new ArrayList<OrgVO>();
		List<OrgVO> allList=new ArrayList<OrgVO>();
		// If the role check threw, dt is still empty and the tree shows no organization.
		for(DataRow row:dt.get_Rows()){
			String name=row.get("o_name").toString();
			String parentCode=row.get("parentId").toString();
			String code=row.get("o_code").toString();
			OrgVO vo=new OrgVO(name);
			vo.setCode(code);
			vo.setParentCode(parentCode);
			vo.setSafetyGroupId(row.get("safegroup_id").toString());
			vo.setOrgDesc(row.get("o_desc").toString());
			vo.setMapLv(row.get("maplv").toString());
			vo.setIn_host(row.get("in_host").toString());
			// Codes are map keys, so a repeated o_code overwrites earlier entries in map, childMap
			// and rootMap. allList and childList still keep every row.
			map.put(code, vo);
			// An empty parentId marks a top-level organization.
			if("".equals(parentCode)){
				rootMap.put(code, vo);
			}else{
				childMap.put(code, vo);
				childList.add(vo);
			}
			allList.add(vo);
		}
		List<OrgVO> list=new ArrayList<OrgVO>();
		List<OrgVO> attachedChildren=new ArrayList<OrgVO>();
		
		// attach each child organization to its parent(s) by code
		for(int i=childList.size()-1;i>=0;i--){
			OrgVO child=childList.get(i);
			boolean attached=false;
			// Matching against allList rather than map attaches the child to every row that
			// carries the parent's code. Example: A (code 1, parent ""), B (code 2, parent 1), C
			// (code 3, parent 9). B attaches to A and leaves childList, C stays, and the result is
			// A followed by C.
			for(OrgVO org:allList){
				if(child.getParentCode().equals(org.getCode())){
					org.addChild(child);
					child.setParent(org);
					attached=true;
					attachedChildren.add(child);
				}
			}
			if(attached){
				childList.remove(i);
			}
		}
		
		// The child rows whose parent was not in the result are roots, beside the top-level rows;
		// with no top-level rows this is typical for a restricted user. If a cycle leaves every
		// row attached, the list is empty.
		if(rootMap.isEmpty()){
			for(Map.Entry<String, OrgVO> entry:childMap.entrySet()){
				OrgVO child=	entry.getValue();
				if(!attachedChildren.contains(child)){
					list.add(child);
				}
			}
			return list;
		}else{
			// Order follows HashMap iteration, not the order of the query rows.
			for(Map.Entry<String, OrgVO> entry: rootMap.entrySet()){
				OrgVO org=	entry.getValue();
				if(!attachedChildren.contains(org)){
					list.add(org);
				}
			}
			for(OrgVO child: childMap.values()){
				if(!attachedChildren.contains(child)){
					list.add(child);
				}
			}
			return list;
		}
	}
	
	@Override
	protected void buttonPressed(int buttonId) {
		if(buttonId==OK){
			// selection stays as it was when nothing or a non-OrgVO is selected, and after Cancel.
			if(null!=treeViewer.getSelection()&&!treeViewer.getSelection().isEmpty()){
				Object obj=((IStructuredSelection)treeViewer.getSelection()).getFirstElement();
				if(obj instanceof OrgVO){
					selection=(OrgVO) obj;
				}
			}
		}
		super.buttonPressed(buttonId);
	}
	
	public OrgVO getSelection(){
		return selection;
	}
	
	public List<OrgVO> getInputList(){
		// Returns the list set in initData; treeViewer exists only after createDialogArea has run.
		return (List<OrgVO>) treeViewer.getInput();
	}
	
	
	class OrgTreeLabelProvider extends LabelProvider {

		private static final long serialVersionUID = 1L;

		@Override
		public Image getImage(Object element) {
			return super.getImage(element);
		}
		
		@Override
		public String getText(Object element) {
			if(element instanceof OrgVO){
				return ((OrgVO)element).getOrganizationName();
			}
			return super.getText(element);
		}

	}
	
	
	class OrgTreeContentProvider implements ITreeContentProvider{
		
		@Override
		public void dispose() {
			
		}
		
		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Accepts an array or a collection as input; any other input shows no rows.
			if(inputElement instanceof Object[]){
				return (Object[]) inputElement;
			}else if(inputElement instanceof Collection<?>){
				return ((Collection<?>)inputElement).toArray();
			}
			return new Object[]{};
		}

		@Override
		public Object[] getChildren(Object parentElement) {
			if(parentElement instanceof OrgVO ){
				return ((OrgVO) parentElement).getChildren().toArray();
			}
			// Non-OrgVO elements report null rather than an empty array.
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if(element instanceof OrgVO){
				return ((OrgVO) element).getParent();
			}
			return null;
		}

		@Override
		public boolean hasChildren(Object element) {
			if(element instanceof OrgVO){
				// A null children list counts as a leaf before hasChildren is asked.
				return ((OrgVO) element).getChildren()==null?false:((OrgVO) element).hasChildren();
			}
			return false;
		}
		
	}

}
