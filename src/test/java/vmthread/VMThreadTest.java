/*
 * Checks the VMThread interpreter by giving it short programs as text through a BufferedReader,
 * plus a symbol table map, then reading variables back with getValue. Most tests build the thread
 * inside a try block, so a constructor exception becomes a test failure, and then call the private
 * run helper. That helper calls runInstruction until the returned VMThreadState is no longer
 * Running. The error tests expect something to throw instead: label and syntax faults from the
 * constructor, and stack underflow or undefined variables while running. The last two tests step
 * the thread by hand to check yield and sleep states, and show that two threads given one map see
 * each other's variables.
 */
package vmthread;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.HashMap;

import junit.framework.TestCase;

/**
 * A JUnit 3 TestCase, so every public void method whose name starts with test is found by
 * reflection and run on its own instance, and each one builds a fresh VMThread.
 */
public class VMThreadTest
    extends TestCase
{
    /**
     * Test push and pop of VMThread
     */
    public void testPushPop() {
        // svm starts as null so it is definitely assigned after the try. If the constructor
        // throws, fail ends the test before run can use the null reference.
        VMThread svm = null;
        try {
            // Traced: 12 goes into a. Then 1, 2 and 3 are pushed and popped into d, c and b in
            // that order, so last-in-first-out gives d=3, c=2, b=1. The 13 into longVar checks
            // that names longer than one character are stored.
            svm = new VMThread( new BufferedReader( new StringReader("push 12\n" +
                                                                    "pop a\n" +
                                                                    "push 1\n" +
                                                                    "push 2\n" +
                                                                    "push 3\n" +
                                                                    "pop d\n" +
                                                                    "pop c\n" +
                                                                    "pop b\n" +
                                                                    "push 13\n" +
                                                                    "pop longVar\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            // The stack trace is printed before fail because the failure message carries only the
            // exception's toString, not where in parsing it was thrown.
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        // Runs the whole program; this straight-line code has no yield or sleep, so the helper
        // stops only when the thread reports Complete or throws.
        run(svm);
        // Variable a is popped before anything else is pushed, so it gets the first value, 12.
        assertEquals("Hint: Popping assigned wrong value", 12, svm.getValue("a"));
        // b is popped last of the three, so it receives the bottom value, 1.
        assertEquals("Hint: Popping assigned wrong value", 1, svm.getValue("b"));
        assertEquals("Hint: Popping assigned wrong value", 2, svm.getValue("c"));
        assertEquals("Hint: Popping assigned wrong value", 3, svm.getValue("d"));
        // Fails if variable names are cut to a single character or read with a fixed width.
        assertEquals("Hint: Popping assigned wrong value to longVar", 13, svm.getValue("longVar"));
    }

    public void testAdd() {
        VMThread svm = null;
        try {
            // The first block adds two pushed values. The second pushes three values and adds
            // twice: the first add leaves 3+5 on the stack above 10, and the second add consumes
            // that result.
            svm = new VMThread( new BufferedReader( new StringReader("push 12\n" +
                                                                    "push 23\n" +
                                                                    "add\n" +
                                                                    "pop x\n" +
                                                                    "push 10\n" +
                                                                    "push 3\n" +
                                                                    "push 5\n" +
                                                                    "add\n" +
                                                                    "add\n" +
                                                                    "pop y\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // 12 + 23 = 35.
        assertEquals("Hint: Simple add gave wrong value", 35, svm.getValue("x"));
        // 10 + (3 + 5) = 18. This needs add to push its result back so the second add can pop it.
        assertEquals("Hint: Nested add gave wrong value", 18, svm.getValue("y"));
    }

    public void testSubtract() {
        VMThread svm = null;
        try {
            // Subtraction is not commutative, so these programs fix operand order. The value
            // pushed first is the left operand and the top of the stack is subtracted from it.
            svm = new VMThread( new BufferedReader( new StringReader("push 20\n" +
                                                                    "push 3\n" +
                                                                    "subtract\n" +
                                                                    "pop x\n" +
                                                                    "push 10\n" +
                                                                    "push 7\n" +
                                                                    "push 5\n" +
                                                                    "subtract\n" +
                                                                    "subtract\n" +
                                                                    "pop y\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // 20 - 3 = 17. Popping the operands in the other order would give -14.
        assertEquals("Hint: Simple subtract gave wrong value", 17, svm.getValue("x"));
        // Traced: 7 - 5 = 2 is pushed above 10, then 10 - 2 = 8. Reversed operand order would give
        // 5 - 7 = -2, then -2 - 10 = -12.
        assertEquals("Hint: Nested subtract gave wrong value", 8, svm.getValue("y"));
    }

    public void testMultiply() {
        VMThread svm = null;
        try {
            // Same shape as the add and subtract programs, here with multiply. The nested case
            // needs the inner product pushed back for the outer multiply.
            svm = new VMThread( new BufferedReader( new StringReader("push 5\n" +
                                                                    "push 7\n" +
                                                                    "multiply\n" +
                                                                    "pop x\n" +
                                                                    "push 10\n" +
                                                                    "push 3\n" +
                                                                    "push 5\n" +
                                                                    "multiply\n" +
                                                                    "multiply\n" +
                                                                    "pop y\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // 5 × 7 = 35.
        assertEquals("Hint: Simple multiply gave wrong value", 35, svm.getValue("x"));
        // 3 × 5 = 15 is left above 10, then 10 × 15 = 150.
        assertEquals("Hint: Nested multiply gave wrong value", 150, svm.getValue("y"));
    }

    public void testDivide() {
        VMThread svm = null;
        try {
            // Division fixes operand order like subtraction does: the value pushed first is the
            // dividend. All operands divide exactly, so integer truncation plays no part.
            svm = new VMThread( new BufferedReader( new StringReader("push 12\n" +
                                                                    "push 3\n" +
                                                                    "divide\n" +
                                                                    "pop x\n" +
                                                                    "push 4\n" +
                                                                    "push 24\n" +
                                                                    "push 12\n" +
                                                                    "divide\n" +
                                                                    "divide\n" +
                                                                    "pop y\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // 12 / 3 = 4. Reversed order would give 3 / 12 = 0 in integer division.
        assertEquals("Hint: Simple divide gave wrong value", 4, svm.getValue("x"));
        // Traced: 24 / 12 = 2 is pushed above 4, then 4 / 2 = 2. Reversed order would give 12 / 24
        // = 0 and then 0 / 4 = 0.
        assertEquals("Hint: Nested divide gave wrong value", 2, svm.getValue("y"));
    }


    public void testNOP() {
        VMThread svm = null;
        try {
            // nop is placed between the pushes and add, and again before pop. Any stack change or
            // skipped instruction by nop would shift the operands.
            svm = new VMThread( new BufferedReader( new StringReader("push 12\n" +
                                                    "push 23\n" +
                                                    "nop\n" +
                                                    "add\n" +
                                                    "nop\n" +
                                                    "pop x\n")),
                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // 12 + 23 = 35 only if both nops leave the stack and the program counter's next step
        // unchanged.
        assertEquals("Hint: Nop has side effects", 35, svm.getValue("x"));
    }

    /**
     * Branch to a label
     */
    public void testBranch() {
        VMThread svm = null;
        try {
            // Traced: branch skip jumps over push 0, and skip pushes 1 into x. Then branch skip2
            // jumps forward to a branch back to jumpback, which pushes 1 and jumps forward to
            // skip3, where it is popped into y. Finally name is made a variable holding 1000 and
            // also used as a label. branch name must go to the label, so nop, push 13 and pop z
            // run.
            svm = new VMThread( new BufferedReader( new StringReader(    "branch skip\n" +
                                                                        "push 0\n" +
                                                                        "skip: push 1\n" +
                                                                        "pop x\n" +
                                                                        "branch skip2\n" +
                                                                        "jumpback: push 1\n" +
                                                                        "branch skip3\n" +
                                                                        "skip2: branch jumpback\n" +
                                                                        "skip3: pop y\n" +
                                                                        "push 1000\n" +
                                                                        "pop name\n" +
                                                                        "branch name\n" +
                                                                        "name: nop\n" +
                                                                        "push 13\n" +
                                                                        "pop z\n")),
                                                                        new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // x = 1 only if the forward branch skipped push 0. Otherwise the stack would hold 0 below
        // 1, and pop x would still take 1 but leave 0 behind. Only the forward jump path is
        // covered here.
        assertEquals("Hint: branch failed", 1, svm.getValue("x"));
        // y = 1 comes only from the push 1 at jumpback, which is reached only by the backward
        // branch from skip2.
        assertEquals("Hint: branch backwards failed", 1, svm.getValue("y"));
        // z = 13 needs branch name to resolve the label, not the variable of the same name that
        // was just set to 1000, so labels and variables live in separate tables.
        assertEquals("Hint: Don't use the same SymbolTable to store labels and variables", 13, svm.getValue("z"));
    }

    /**
     * Branch to a label if the popped value is true
     */
    public void testBranchT() {
        VMThread svm = null;
        try {
            // x and y start at 0. branchT pops 1 and jumps to skip, so the code that sets x to 1
            // is skipped. branchT then pops 0 and falls through, so y is set to 1 before skip2.
            svm = new VMThread( new BufferedReader( new StringReader(    "push 0\n" +
                                                                         "pop x\n" +
                                                                         "push 0\n" +
                                                                         "pop y\n" +
                                                                         "push 1\n" +
                                                                         "branchT skip\n" +
                                                                         "push 1\n" +
                                                                         "pop x\n" +
                                                                         "skip: push 0\n" +
                                                                         "branchT skip2\n" +
                                                                         "push 1\n" +
                                                                         "pop y\n" +
                                                                         "skip2: nop\n")),
                                                                         new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // x stays 0, which shows a popped 1 takes the branch.
        assertEquals("Hint: branchT failed", 0, svm.getValue("x"));
        // y becomes 1, which shows a popped 0 falls through to the next instruction.
        assertEquals("Hint: branchT failed", 1, svm.getValue("y"));
    }

    /**
     * Branch conditionally on a comparison. If the comparison is true, branch
     */
    public void testCompareEQ() {
        VMThread svm = null;
        try {
            // Each block is arranged so the right answer stores 1. 13 vs 12 is unequal, so it
            // falls through to push 1. 11 vs 11 is equal, so it jumps to jump2, which pushes 1. 10
            // vs 11 is unequal, so it falls through to push 1. A compareEQ giving the opposite
            // result in any block stores 0.
            svm = new VMThread( new BufferedReader( new StringReader(	"push 13\n" +
                                                                        "push 12\n" +
                                                                        "compareEQ\n" +
                                                                        "branchT jump1\n" +
                                                                        "push 1\n" +
                                                                        "branch end1\n" +
                                                                        "jump1: push 0\n" +
                                                                        "end1: pop x\n" +
                                                                        "push 11\n" +
                                                                        "push 11\n" +
                                                                        "compareEQ\n" +
                                                                        "branchT jump2\n" +
                                                                        "push 0\n" +
                                                                        "branch end2\n" +
                                                                        "jump2: push 1\n" +
                                                                        "end2: pop y\n" +
                                                                        "push 10\n" +
                                                                        "push 11\n" +
                                                                        "compareEQ\n" +
                                                                        "branchT jump3\n" +
                                                                        "push 1\n" +
                                                                        "branch end3\n" +
                                                                        "jump3: push 0\n" +
                                                                        "end3: pop z\n")),
                                                                        new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // All three stay 1 only if compareEQ leaves a value that branchT treats as true for equal
        // operands and as false for unequal ones.
        assertEquals("Hint: branchEQ failed", 1, svm.getValue("x"));
        assertEquals("Hint: branchEQ failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchEQ failed", 1, svm.getValue("z"));
    }

    public void testBranchNEQ() {
        VMThread svm = null;
        try {
            // As with compareEQ, each correct outcome stores 1. 13 vs 12 differ, so it branches to
            // push 1. 11 vs 11 are equal, so it falls through to push 1. 10 vs 11 differ, so it
            // branches to push 1.
            svm = new VMThread( new BufferedReader( new StringReader("push 13\n" +
                                                                    "push 12\n" +
                                                                    "compareNEQ\n" +
                                                                    "branchT jump1\n" +
                                                                    "push 0\n" +
                                                                    "branch end1\n" +
                                                                    "jump1: push 1\n" +
                                                                    "end1: pop x\n" +
                                                                    "push 11\n" +
                                                                    "push 11\n" +
                                                                    "compareNEQ\n" +
                                                                    "branchT jump2\n" +
                                                                    "push 1\n" +
                                                                    "branch end2\n" +
                                                                    "jump2: push 0\n" +
                                                                    "end2: pop y\n" +
                                                                    "push 10\n" +
                                                                    "push 11\n" +
                                                                    "compareNEQ\n" +
                                                                    "branchT jump3\n" +
                                                                    "push 0\n" +
                                                                    "branch end3\n" +
                                                                    "jump3: push 1\n" +
                                                                    "end3: pop z\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // Any wrong compareNEQ result in a block stores 0 in that block's variable.
        assertEquals("Hint: branchNEQ failed", 1, svm.getValue("x"));
        assertEquals("Hint: branchNEQ failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchNEQ failed", 1, svm.getValue("z"));
    }

    public void testBranchGT() {
        VMThread svm = null;
        try {
            // Traced with the first-pushed value on the left: 13 > 12 is true and branches to push
            // 1. 11 > 11 is false and falls through to push 1. 10 > 11 is false and falls through
            // to push 1. Comparing in the other order flips the first and third outcomes to 0.
            svm = new VMThread( new BufferedReader( new StringReader(    "push 13\n" +
                                                                         "push 12\n" +
                                                                         "compareGT\n" +
                                                                         "branchT jump1\n" +
                                                                         "push 0\n" +
                                                                         "branch end1\n" +
                                                                         "jump1: push 1\n" +
                                                                         "end1: pop x\n" +
                                                                         "push 11\n" +
                                                                         "push 11\n" +
                                                                         "compareGT\n" +
                                                                         "branchT jump2\n" +
                                                                         "push 1\n" +
                                                                         "branch end2\n" +
                                                                         "jump2: push 0\n" +
                                                                         "end2: pop y\n" +
                                                                         "push 10\n" +
                                                                         "push 11\n" +
                                                                         "compareGT\n" +
                                                                         "branchT jump3\n" +
                                                                         "push 1\n" +
                                                                         "branch end3\n" +
                                                                         "jump3: push 0\n" +
                                                                         "end3: pop z\n")),
                                                                         new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // x = 1 fixes the operand order: compareGT asks whether the deeper value is greater than
        // the top one.
        assertEquals("Hint: branchGT failed", 1, svm.getValue("x"));
        // y = 1 shows equal operands are not greater.
        assertEquals("Hint: branchGT failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchGT failed", 1, svm.getValue("z"));
    }

    public void testBranchGTE() {
        VMThread svm = null;
        try {
            // Traced: 13 >= 12 is true and branches to push 1. 11 >= 11 is true and branches to
            // push 1, which is where GTE differs from GT. 10 >= 11 is false and falls through to
            // push 1.
            svm = new VMThread( new BufferedReader( new StringReader("push 13\n" +
                                                                    "push 12\n" +
                                                                    "compareGTE\n" +
                                                                    "branchT jump1\n" +
                                                                    "push 0\n" +
                                                                    "branch end1\n" +
                                                                    "jump1: push 1\n" +
                                                                    "end1: pop x\n" +
                                                                    "push 11\n" +
                                                                    "push 11\n" +
                                                                    "compareGTE\n" +
                                                                    "branchT jump2\n" +
                                                                    "push 0\n" +
                                                                    "branch end2\n" +
                                                                    "jump2: push 1\n" +
                                                                    "end2: pop y\n" +
                                                                    "push 10\n" +
                                                                    "push 11\n" +
                                                                    "compareGTE\n" +
                                                                    "branchT jump3\n" +
                                                                    "push 1\n" +
                                                                    "branch end3\n" +
                                                                    "jump3: push 0\n" +
                                                                    "end3: pop z\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        assertEquals("Hint: branchGTE failed", 1, svm.getValue("x"));
        // y = 1 only if equality counts as true for compareGTE.
        assertEquals("Hint: branchGTE failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchGTE failed", 1, svm.getValue("z"));
    }

    /*
     * Less Than:
     */

    public void testBranchLT() {
        VMThread svm = null;
        try {
            // Traced with the first-pushed value on the left: 13 < 12 is false and falls through
            // to push 1. 11 < 11 is false and falls through to push 1. 10 < 11 is true and
            // branches to push 1.
            svm = new VMThread( new BufferedReader( new StringReader("push 13\n" +
                                                                    "push 12\n" +
                                                                    "compareLT\n" +
                                                                    "branchT jump1\n" +
                                                                    "push 1\n" +
                                                                    "branch end1\n" +
                                                                    "jump1: push 0\n" +
                                                                    "end1: pop x\n" +
                                                                    "push 11\n" +
                                                                    "push 11\n" +
                                                                    "compareLT\n" +
                                                                    "branchT jump2\n" +
                                                                    "push 1\n" +
                                                                    "branch end2\n" +
                                                                    "jump2: push 0\n" +
                                                                    "end2: pop y\n" +
                                                                    "push 10\n" +
                                                                    "push 11\n" +
                                                                    "compareLT\n" +
                                                                    "branchT jump3\n" +
                                                                    "push 0\n" +
                                                                    "branch end3\n" +
                                                                    "jump3: push 1\n" +
                                                                    "end3: pop z\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // x = 1 fixes the operand order: reading the operands the other way would make 12 < 13
        // true and store 0.
        assertEquals("Hint: branchLT failed", 1, svm.getValue("x"));
        assertEquals("Hint: branchLT failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchLT failed", 1, svm.getValue("z"));

    }

    /**
     * Same operands as the less-than test, with the branch targets for the equal case swapped.
     */
    public void testBranchLTE() {
        VMThread svm = null;
        try {
            // Traced: 13 <= 12 is false and falls through to push 1. 11 <= 11 is true and branches
            // to push 1, which separates LTE from LT. 10 <= 11 is true and branches to push 1.
            svm = new VMThread( new BufferedReader( new StringReader("push 13\n" +
                                                                    "push 12\n" +
                                                                    "compareLTE\n" +
                                                                    "branchT jump1\n" +
                                                                    "push 1\n" +
                                                                    "branch end1\n" +
                                                                    "jump1: push 0\n" +
                                                                    "end1: pop x\n" +
                                                                    "push 11\n" +
                                                                    "push 11\n" +
                                                                    "compareLTE\n" +
                                                                    "branchT jump2\n" +
                                                                    "push 0\n" +
                                                                    "branch end2\n" +
                                                                    "jump2: push 1\n" +
                                                                    "end2: pop y\n" +
                                                                    "push 10\n" +
                                                                    "push 11\n" +
                                                                    "compareLTE\n" +
                                                                    "branchT jump3\n" +
                                                                    "push 0\n" +
                                                                    "branch end3\n" +
                                                                    "jump3: push 1\n" +
                                                                    "end3: pop z\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        assertEquals("Hint: branchLTE failed", 1, svm.getValue("x"));
        // y = 1 only if compareLTE counts equal operands as true.
        assertEquals("Hint: branchLTE failed", 1, svm.getValue("y"));
        assertEquals("Hint: branchLTE failed", 1, svm.getValue("z"));
    }

    public void testGauss() {
        VMThread svm = null;
        try {
            // A loop with variables and a backward branch. sum and count start at 0. Each pass
            // leaves the loop once count > 100, otherwise adds count to sum, adds 1 to count and
            // branches back to loop. The body therefore runs for count 0 through 100, and the
            // check fails when count reaches 101.
            svm = new VMThread( new BufferedReader( new StringReader("push 0\n" +
                                                                    "pop sum\n" +
                                                                    "push 0\n" +
                                                                    "pop count\n" +
                                                                    "loop: push count\n" +
                                                                    "push 100\n" +
                                                                    "compareGT\n" +
                                                                    "branchT end\n" +
                                                                    "push sum\n" +
                                                                    "push count\n" +
                                                                    "add\n" +
                                                                    "pop sum\n" +
                                                                    "push count\n" +
                                                                    "push 1\n" +
                                                                    "add\n" +
                                                                    "pop count\n" +
                                                                    "branch loop\n" +
                                                                    "end: nop\n")),
                                                                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        run(svm);
        // The loop exits on the first count for which count > 100 holds, which is 101.
        assertEquals("Hint: Summing example failed", 101, svm.getValue("count"));
        // 0 + 1 + … + 100 = 100 × 101 / 2 = 5050. One more or one fewer pass would give 5151 or
        // 4950.
        assertEquals("Hint: branchLTE failed", 5050, svm.getValue("sum"));
    }

    /*
     * Test Error conditions
     */

    // Constructor should throw an exception for missing label
    public void testMissingLabel() {
        try {
            // The exception must come from the constructor itself, since run is never called. So
            // labels are checked against the program while it is read, before anything executes.
            new VMThread( new BufferedReader( new StringReader("push 0\n" +
                                                                "pop sum\n" +
                                                                "branch missingLabel\n")),
                                                                new HashMap<String, Integer>());
        } catch (Exception e) {
            // if we got here then this worked correctly
            return;
        }
        // Reached only if the constructor returned normally; an exception returns from the test
        // early.
        fail("Constructor should throw exception for missing label");
    }

    // Constructor should throw an exception for duplicate label
    public void testDuplicateLabel() {
        try {
            // alabel is defined on both the first and third lines. The constructor must reject the
            // second definition instead of letting one overwrite the other.
            new VMThread( new BufferedReader( new StringReader("alabel: push 0\n" +
                                                                "pop sum\n" +
                                                                "alabel: push 1\n")),
                                                                new HashMap<String, Integer>());
        } catch (Exception e) {
            // if we got here then this worked correctly
            return;
        }
        fail("Constructor should throw exception for duplicate label");
    }

    // Constructor should throw an exception for bad syntax
    public void testParseError() {
        try {
            // Holds several faults at once: push with no operand, pop with no operand, and alabel
            // defined twice. Any one of them throwing from the constructor passes the test.
            new VMThread( new BufferedReader( new StringReader("alabel: push\n" +
                                                                "pop\n" +
                                                                "alabel: push 1\n")),
                                                                new HashMap<String, Integer>());
        } catch (Exception e) {
            // if we got here then this worked correctly
            return;
        }
        fail("Constructor should throw exception for bad syntax");
    }

    // run() should throw an exception for stack underflow
    public void testStackUnderflow() {
        VMThread svm = null;
        try {
            // Parses without error because pop x is well-formed; the underflow can only show up
            // when the pop runs on an empty stack.
            svm = new VMThread( new BufferedReader( new StringReader("pop x\n")),
                    new HashMap<String, Integer>());
        }
        catch (Exception e) {
            e.printStackTrace();
            fail("Exception thrown by constructor: " + e);
        }
        try {
            // run has no catch, so an exception from runInstruction reaches this catch.
            run(svm);
        } catch (Exception e) {
            // if we got here then this worked correctly
            return;
        }
        // Reached only if the pop on an empty stack completed without throwing.
        fail("run() should throw exception for stack underflow");
    }


    // Reading an undefined variable should throw UndefinedVariableException naming it
    public void testUndefinedVariable() throws Exception {
        // Built outside a try because the test declares throws Exception, so a constructor error
        // here fails the test as an error. push nothere parses as a variable read.
        VMThread svm = new VMThread( new BufferedReader( new StringReader("push nothere\n" +
                                                                         "pop y\n")),
                                                                         new HashMap<String, Integer>());
        try {
            // The catch names UndefinedVariableException, so an exception of another type from run
            // is not caught here and fails the test as an error.
            run(svm);
            // Placed inside the try so it runs only if run returned without reaching the undefined
            // read.
            fail("run() should throw exception for undefined variable");
        } catch (UndefinedVariableException e) {
            // Checks only that the name appears somewhere in the message, not the exact wording.
            assertTrue("Hint: message should name the variable", e.getMessage().contains("nothere"));
        }
        try {
            // Covers the lookup from outside the program: a name that no instruction ever wrote
            // must throw, not return a default value.
            svm.getValue("never");
            fail("getValue() should throw exception for undefined variable");
        } catch (UndefinedVariableException e) {
            assertTrue("Hint: message should name the variable", e.getMessage().contains("never"));
        }
    }

    /**
     * Yield and sleep stop the thread, which goes on at the next instruction
     */
    public void testYieldSleep() throws Exception {
        // Six instructions, one per runInstruction call below. The 1 pushed before the yield and
        // the 2 pushed before the sleep must both survive for add to give 3.
        VMThread svm = new VMThread( new BufferedReader( new StringReader("push 1\n" +
                                                                         "yield\n" +
                                                                         "push 2\n" +
                                                                         "sleep 3\n" +
                                                                         "add\n" +
                                                                         "pop x\n")),
                                                                         new HashMap<String, Integer>());
        // Steps by hand because the run helper would stop at the first Yielded state. The push
        // itself reports Running.
        assertEquals(VMThreadState.State.Running, svm.runInstruction().getState());
        // The yield instruction reports Yielded instead of Running.
        assertEquals("Hint: yield failed", VMThreadState.State.Yielded, svm.runInstruction().getState());
        assertEquals(VMThreadState.State.Running, svm.runInstruction().getState());
        // Kept in a local so the state and the tick count are read from the same returned
        // VMThreadState.
        VMThreadState state = svm.runInstruction();
        assertEquals("Hint: sleep failed", VMThreadState.State.Sleeping, state.getState());
        // The operand of sleep 3 comes back as the tick count, 3.
        assertEquals("Hint: sleep lost its ticks", 3, state.getTicksToSleep());
        // After the sleep, the next call runs add, which shows the thread went on at the next
        // instruction and did not repeat the sleep.
        assertEquals(VMThreadState.State.Running, svm.runInstruction().getState());
        // Running pop x, the last instruction, reports Complete and not Running. That is why the
        // run helper ends on the final instruction without an extra call.
        assertEquals(VMThreadState.State.Complete, svm.runInstruction().getState());
        // 1 + 2 = 3 needs the stack kept unchanged across the yield and the sleep.
        assertEquals("Hint: yield or sleep did not go on at the next instruction", 3, svm.getValue("x"));
    }

    /**
     * Threads share the symbol table they are handed
     */
    public void testSharedSymbolTable() throws Exception {
        // One map instance is passed to both constructors, so a variable written by either thread
        // is visible to the other.
        HashMap<String, Integer> symbolTable = new HashMap<String, Integer>();
        VMThread first = new VMThread( new BufferedReader( new StringReader("push 6\n" +
                                                                           "pop shared\n")),
                                                                           symbolTable);
        // This thread uses the three-argument constructor; the 1 is passed through unchanged, and
        // the test does not check it.
        VMThread second = new VMThread( new BufferedReader( new StringReader("push shared\n" +
                                                                            "push 7\n" +
                                                                            "multiply\n" +
                                                                            "pop result\n")),
                                                                            symbolTable, 1);
        // first must run before second, because push shared in second reads the variable that
        // first writes; in the other order that read would be undefined.
        run(first);
        run(second);
        // Traced: first stores shared = 6, and second computes 6 × 7 = 42 into result. The value
        // is read through first even though second wrote it, which works only because both threads
        // hold the same map.
        assertEquals("Hint: threads should share one symbol table", 42, first.getValue("result"));
    }

    /**
     * Run a virtual machine until its state is no longer Running
     */
    private void run( VMThread svm ) {
        // The loop checks the state of the last step taken, so the state is declared outside the
        // loop.
        VMThreadState state;
        do {
            // The loop stops on any state other than Running: Yielded, Sleeping or Complete. run
            // declares no checked exceptions, so anything thrown here reaches the calling test,
            // and the underflow and undefined-variable tests depend on that.
            state = svm.runInstruction();
        } while ( state.getState() == VMThreadState.State.Running);
    }

}
