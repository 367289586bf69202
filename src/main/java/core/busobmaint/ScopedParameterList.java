/*
 * An ArrayList holding a copy of a parameter collection's elements together with the business
 * object they belong to, read back through get_BusOb.
 */
package core.busobmaint;

import Siteview.Api.BusinessObject;

import java.util.ArrayList;
import java.util.Collection;

public class ScopedParameterList extends ArrayList {

	private BusinessObject _bo;
	
	public ScopedParameterList(Collection col, BusinessObject bo){
		super.addAll(col);
		_bo = bo;
	}
	
	public BusinessObject get_BusOb() {
		return _bo;
	}
}
