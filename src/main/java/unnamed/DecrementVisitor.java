/*
 * A visitor that runs the base visit on a node and then lowers that node's count by one.
 */
package unnamed;

public class DecrementVisitor extends NodeVisitor {

	public DecrementVisitor(VisitorContext context) {
		super(context);
	}

	@Override
	public void visit(VisitNode node) {
		super.visit(node);
		--node.count;
	}


}
