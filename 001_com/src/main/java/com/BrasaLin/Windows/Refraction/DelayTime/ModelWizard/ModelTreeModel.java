/*
 * Presents a DelayModel to a tree view. The root is the model. Its children are the curves, then,
 * if there are any curves, a velocity group and an elevation group. A curve's children are its
 * ModelNodes, and a group's children are wrappers of those same nodes. The top list is filled once
 * in the constructor, so a rebuilt list of curves needs a new ModelTreeModel.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

//------------------------------------------------------------------------------
// A delay-time model as a tree: the model, its layers (curves) with their
// parameter nodes, then a group of all velocities and a group of all
// elevations, whose entries wrap the layers' nodes.
//------------------------------------------------------------------------------
public class ModelTreeModel implements TreeModel
{
	//--------------------------------------------------------------------------
	// a group of the nodes of one type
	//--------------------------------------------------------------------------
	public static class Group
	{
		public final ParameterType type;
		public final ArrayList<ModelWrapperNode> entries = new ArrayList<ModelWrapperNode>();

		/**
		 * Curves without a node of the type are skipped. Every ModelCurve has a velocity and an
		 * elevation node, so these groups get one entry per layer.
		 */
		Group( ParameterType type, DelayModel model )
		{
			this.type = type;
			for( ModelCurve c : model.getCurves() )
			{
				ModelNode n = c.getNode( type );
				if( n != null ) entries.add( new ModelWrapperNode( n ) );
			}
		}

		@Override
		public String toString(){ return "All " + type.Description.toLowerCase() + "s"; }
	}

	protected final DelayModel model;
	protected final ArrayList<Object> top = new ArrayList<Object>();
	protected final ArrayList<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public ModelTreeModel( DelayModel model )
	{
		// A null model becomes an empty DelayModel, so getRoot never returns null.
		this.model = model == null ? new DelayModel() : model;
		top.addAll( this.model.getCurves() );
		// Groups are added only when there is at least one layer; otherwise the root shows no
		// children.
		if( !this.model.getCurves().isEmpty() )
		{
			top.add( new Group( ParameterType.Velocity, this.model ) );
			top.add( new Group( ParameterType.Elevation, this.model ) );
		}
	}

	public DelayModel getModel(){ return model; }

	@Override
	public Object getRoot(){ return model; }

	/**
	 * The root is matched by identity and the other parents by type. Any other object, such as a
	 * leaf, gets a fresh empty list, which gives a child count of 0 and index -1.
	 */
	protected ArrayList<?> children( Object parent )
	{
		if( parent == model ) return top;
		if( parent instanceof ModelCurve ) return ( (ModelCurve) parent ).getNodes();
		if( parent instanceof Group ) return ( (Group) parent ).entries;
		return new ArrayList<Object>();
	}

	@Override
	public Object getChild( Object parent, int index ){ return children( parent ).get( index ); }

	@Override
	public int getChildCount( Object parent ){ return children( parent ).size(); }

	/**
	 * Only parameter nodes and their wrappers are leaves. Curves and groups count as branches even
	 * when they are empty.
	 */
	@Override
	public boolean isLeaf( Object node ){ return node instanceof ModelNode || node instanceof ModelWrapperNode; }

	@Override
	public void valueForPathChanged( TreePath path, Object newValue ){ }

	/**
	 * A null parent or child gives -1. Otherwise indexOf finds the child by equals in the parent's
	 * list.
	 */
	@Override
	public int getIndexOfChild( Object parent, Object child ){ return parent == null || child == null ? -1 : children( parent ).indexOf( child ); }

	@Override
	public void addTreeModelListener( TreeModelListener l ){ if( !listeners.contains( l ) ) listeners.add( l ); }

	@Override
	public void removeTreeModelListener( TreeModelListener l ){ listeners.remove( l ); }
}
