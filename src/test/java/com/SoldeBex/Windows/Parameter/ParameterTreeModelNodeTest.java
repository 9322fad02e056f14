/*
 * Builds a group node with two value nodes over a ParameterTree that holds only velocity, shows
 * them in a JTree, and checks what the nodes read from and leave in the tree.
 */
package com.SoldeBex.Windows.Parameter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.junit.jupiter.api.Test;

import com.SoldeBex.Data.DataType;
import com.SoldeBex.Data.ParameterTree;

public class ParameterTreeModelNodeTest
{
	@Test
	public void showsAParameterTreeAsATree() throws Exception
	{
		ParameterTree tree = new ParameterTree();
		tree.double_put( "velocity", 2500.0 );
		ParameterTreeModelNode root = new ParameterTreeModelNode( tree, ParameterTreeModelNodeType.Group, "root", "root", DataType.Text, true, true, "" );
		ParameterTreeModelNode velocity = new ParameterTreeModelNode( tree, ParameterTreeModelNodeType.Value, "velocity", "velocity", DataType.Double, true, true, "1000.0" );
		ParameterTreeModelNode count = new ParameterTreeModelNode( tree, ParameterTreeModelNodeType.Value, "count", "count", DataType.Int, true, true, "12" );
		root.add( velocity );
		root.add( count );
		JTree view = new JTree( new DefaultTreeModel( root ) );
		// The model sees both children, so the nodes work as Swing tree nodes.
		assertEquals( 2, view.getModel().getChildCount( root ) );

		// a value the tree holds is shown; a missing one is written with its default
		assertEquals( "2500.0", velocity.getStringValue() );
		// The test never puts count, so 12 can only come from that node's default; 0 is just the
		// fallback passed to int_get.
		assertEquals( 12, tree.int_get( "count", 0 ) );
		assertEquals( true, velocity.getIsParameterActive( tree ) );
	}
}
