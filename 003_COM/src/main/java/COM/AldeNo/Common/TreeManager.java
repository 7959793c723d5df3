/*
 * The application logic of tree catalogs: ftcmd names the command and treename the tree (a
 * TreeTable, whose rows are nodes with a parent node, a rank among their siblings and the type and
 * id of the object they point at). createtree and deletetree make and drop a tree; addchild adds a
 * node under nparentid (none for a root) and publishes its id as newid; delchild deletes a node
 * with everything under it; movechild puts a node under another parent; setobject points a node
 * at another object. getnode, getparent, getchildren and findnode register the nodes they find as
 * the list named by listname (the tree's name when none). Failures set errno.
 */
package COM.AldeNo.Common;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Sql.ComparisonCondition;
import COM.AldeNo.Sql.ConditionalExpression;
import COM.AldeNo.Sql.Operator;
import COM.AldeNo.Tree.TreeTable;
import COM.AldeNo.Util.ftMessage;
import COM.AldeNo.Util.ftUtil;

import java.util.ArrayList;
import java.util.List;

public class TreeManager extends ftAppLogic
{
	public TreeManager(ftAppLogic app)
	{
		super(app);
	}

	public final String alias()
	{
		return "TreeManager";
	}

	public final void execute()
	{
		String sCmd = cmd();
		String sTree = param(ftMessage.treename);
		if (!ftUtil.goodString(sCmd) || !ftUtil.goodString(sTree)) {
			setError(-106);
			return;
		}
		TreeTable tree = new TreeTable(this, sTree);
		boolean bExists = tree.grab();
		if (ftMessage.createtree.equals(sCmd)) {
			if (bExists || !tree.createTable(new ArrayList()))
				setError(-100);
			return;
		}
		if (!bExists) {
			setError(-101);
			return;
		}
		if (ftMessage.deletetree.equals(sCmd)) {
			if (!tree.deleteTable(true))
				setError(-100);
		} else if (ftMessage.treeaddchild.equals(sCmd)) {
			addChild(tree);
		} else if (ftMessage.treedelchild.equals(sCmd)) {
			if (!delete(tree, param(ftMessage.nid)))
				setError(-101);
		} else if (ftMessage.treemovechild.equals(sCmd)) {
			FTValList values = new FTValList();
			values.setValString(TreeTable.nparentid(), param(ftMessage.parentnode));
			if (ftUtil.goodString(param(ftMessage.nrank)))
				values.setValString(TreeTable.nrank(), param(ftMessage.nrank));
			if (isBelow(tree, param(ftMessage.parentnode), param(ftMessage.nid))
					|| !tree.updateRow(tree.condition(TreeTable.nid(), param(ftMessage.nid), false), values, sCmd))
				setError(-101);
		} else if (ftMessage.treesetobject.equals(sCmd)) {
			FTValList values = new FTValList();
			values.setValString(TreeTable.otype(), param(ftMessage.nclass));
			values.setValString(TreeTable.oid(), param(ftMessage.nclassid));
			if (!tree.updateRow(tree.condition(TreeTable.nid(), param(ftMessage.nid), false), values, sCmd))
				setError(-101);
		} else if (ftMessage.treegetnode.equals(sCmd)) {
			list(tree, tree.condition(TreeTable.nid(), param(ftMessage.nid), false));
		} else if (ftMessage.treegetparent.equals(sCmd)) {
			String sParent = column(tree, param(ftMessage.nid), TreeTable.nparentid());
			if (sParent == null)
				setError(-101);
			else
				list(tree, tree.condition(TreeTable.nid(), sParent, false));
		} else if (ftMessage.treegetchildren.equals(sCmd)) {
			list(tree, children(tree, param(ftMessage.nid)));
		} else if (ftMessage.treefindnode.equals(sCmd)) {
			ConditionalExpression where = new ConditionalExpression();
			if (ftUtil.goodString(param(ftMessage.nclass)))
				where.add(new ComparisonCondition(TreeTable.otype(), Operator.EQUAL, param(ftMessage.nclass)));
			if (ftUtil.goodString(param(ftMessage.nclassid)))
				where.add(new ComparisonCondition(TreeTable.oid(), Operator.EQUAL, Long.valueOf(param(ftMessage.nclassid))));
			if (ftUtil.goodString(param(ftMessage.ncode)))
				where.add(new ComparisonCondition(TreeTable.ncode(), Operator.EQUAL, param(ftMessage.ncode)));
			list(tree, where);
		} else {
			getGenericLog().error("Unknown tree command " + sCmd + " for tree " + sTree);
			setError(-106);
		}
	}

	/** Adds a node with the request's values and publishes its id as newid. */
	private void addChild(TreeTable tree)
	{
		String sParent = param(ftMessage.parentnode);
		if (ftUtil.goodString(sParent) && column(tree, sParent, TreeTable.nid()) == null) {
			setError(-101);
			return;
		}
		String sId = genID();
		FTValList values = new FTValList();
		values.putAll(variables);
		values.setValString(TreeTable.nid(), sId);
		if (ftUtil.goodString(sParent))
			values.setValString(TreeTable.nparentid(), sParent);
		if (tree.insertRow(values)) {
			addNewVariable(ftMessage.ipsnewobjid, sId);
			getValOut().setValString(ftMessage.ipsnewobjid, sId);
		} else {
			setError(-100);
		}
	}

	private static ConditionalExpression children(TreeTable tree, String sNode)
	{
		return ftUtil.goodString(sNode) ? tree.condition(TreeTable.nparentid(), sNode, false)
				: new ConditionalExpression().add(new ComparisonCondition(TreeTable.nparentid(), Operator.EQUAL, null));
	}

	/** @return the ids of the nodes matching the condition */
	private static List<String> ids(TreeTable tree, ConditionalExpression where)
	{
		List<String> result = new ArrayList<String>();
		IDBResult rs = tree.selectTo(where, TreeTable.nid(), false, null, null, -1, null);
		try {
			for (int r = 1; rs != null && rs.HasData() && rs.MoveTo(r); r++)
				result.add(rs.GetColumnValueString(TreeTable.nid()));
		} finally {
			if (rs != null)
				rs.Release();
		}
		return result;
	}

	/** Deletes the node and, first, every node under it. */
	private static boolean delete(TreeTable tree, String sNode)
	{
		if (!ftUtil.goodString(sNode))
			return false;
		for (String sChild : ids(tree, tree.condition(TreeTable.nparentid(), sNode, false)))
			delete(tree, sChild);
		return tree.deleteRow(tree.condition(TreeTable.nid(), sNode, false), true);
	}

	/** @return true when sNode is sAncestor or lies under it */
	private static boolean isBelow(TreeTable tree, String sNode, String sAncestor)
	{
		for (String s = sNode; ftUtil.goodString(s); s = column(tree, s, TreeTable.nparentid()))
			if (s.equals(sAncestor))
				return true;
		return false;
	}

	/** @return the column of the node, null when there is no such node */
	private static String column(TreeTable tree, String sNode, String sColumn)
	{
		if (!ftUtil.goodString(sNode))
			return null;
		IDBResult rs = tree.selectTo(tree.condition(TreeTable.nid(), sNode, false), null, false, null, null, 1, null);
		try {
			return rs != null && rs.HasData() ? rs.GetColumnValueString(sColumn) : null;
		} finally {
			if (rs != null)
				rs.Release();
		}
	}

	/** Registers the nodes matching the condition, ordered by rank, as the request's list. */
	private void list(TreeTable tree, ConditionalExpression where)
	{
		String sList = ftUtil.goodString(param(ftMessage.tlistname)) ? param(ftMessage.tlistname) : tree.getName();
		IDBResult rs = tree.selectTo(where, null, false, null, TreeTable.nrank(), -1, null);
		if (rs == null) {
			setError(-100);
			return;
		}
		try {
			addQuery(sList, new FResultSet(this, rs, true, -1, tree));
		} finally {
			rs.Release();
		}
	}
}
