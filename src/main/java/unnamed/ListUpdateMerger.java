/*
 * Rewrites a list of pending item operations so that moves come after the adds, removals and
 * updates that followed them, adjusting positions to account for each swap. Each pass finds one
 * move with a different operation right behind it, swaps the pair and rewrites both. A pass may
 * split an operation in two or drop one that becomes empty. Operations are obtained from and
 * released to the host, which must be a TextOperations, and recycling is skipped when its
 * recyclingDisabled flag is set.
 */
package unnamed;

import java.util.List;

public class ListUpdateMerger {

  /**
   * Owner of the operations; it is used as a {@link TextOperations} to obtain and recycle them.
   */
  public interface Host {
  }

  /**
   * The owner of the operations.
   */
  public final Host host;

  /**
   * Constructor
   *
   * @param host the owner of the operations
   */
  public ListUpdateMerger(final Host host) {
    this.host = host;
  }

  /**
   * Moves every move operation (type 8) behind the operation of another type that follows it,
   * adjusting the positions of both, until no move is followed by another kind of operation.
   * Type 1 adds, type 2 removes and type 4 updates items; for a move, {@code count} holds the
   * target position.
   *
   * @param operations the operations to reorder in place
   */
  public void mergeUpdates(final List<TextOperations.Operation> operations) {
    while (true) {
      // Find the last move that has an operation of another type after it.
      int i = operations.size() - 1;
      boolean hadOtherOperation = false;
      for (; i >= 0; i--) {
        if (operations.get(i).type != 8) {
          hadOtherOperation = true;
        } else if (hadOtherOperation) {
          break;
        }
      }

      // -1 means no move is followed by a non-move, so the list is finished.
      if (i == -1) {
        return;
      }

      // The operation at i+1 is always a non-move, since a move there would have been found first.
      final int nextIndex = i + 1;
      final TextOperations.Operation move = operations.get(i);
      final TextOperations.Operation next = operations.get(nextIndex);

      switch (next.type) {
        case 1: {
          // The add's position is counted in the list after the move, and the offset converts it
          // to the list before the move. Example: a move from 2 to 5, then an add of 2 items at 3,
          // gives offset 1. The add moves to 4 and the move's target becomes 7.
          int offset = 0;
          if (move.count < next.start) {
            offset = -1;
          }
          if (move.start < next.start) {
            offset++;
          }

          if (next.start <= move.start) {
            move.start += next.count;
          }
          if (next.start <= move.count) {
            move.count += next.count;
          }

          next.start += offset;

          operations.set(i, next);
          operations.set(nextIndex, move);
          break;
        }
        case 2: {
          final boolean moveIsBackwards;
          boolean revertedMove = false;
          // A move whose start is below its count goes forward. revertedMove marks a removal that
          // covers exactly the span between the move's endpoints, and in that case the move is
          // dropped.
          if (move.start < move.count) {
            moveIsBackwards = false;
            if (next.start == move.start && next.count == move.count - move.start) {
              revertedMove = true;
            }
          } else {
            moveIsBackwards = true;
            if (next.start == move.count + 1 && next.count == move.start - move.count) {
              revertedMove = true;
            }
          }

          // First place the removal against the move's target. If the removal lies after the
          // target, it shifts down one; if it covers the target, the moved item itself is deleted.
          if (move.count < next.start) {
            next.start--;
          } else if (move.count < next.start + next.count) {
            // The moved item gets removed: the move becomes a removal at its original position.
            next.count--;
            move.type = 2;
            move.count = 1;
            if (next.count == 0) {
              // An emptied removal is taken out, and its payload is cleared before it returns to
              // the pool.
              operations.remove(nextIndex);
              final TextOperations owner = (TextOperations) host;
              if (!owner.recyclingDisabled) {
                next.payload = null;
                owner.operationPool.release(next);
              }
            }
            break;
          }

          TextOperations.Operation extraRemove = null;
          // Then place the removal against the source. A source inside the removal splits it
          // around the moved item. Example: a move from 5 to 1 followed by a removal of 4 items at
          // 3 becomes a removal of 3 items at 2 plus an extraRemove of 1 item at 6.
          if (move.start <= next.start) {
            next.start++;
          } else if (move.start < next.start + next.count) {
            final int remaining = next.start + next.count - move.start;
            extraRemove = ((TextOperations) host).obtainOperation(2, move.start + 1, remaining, null);
            next.count = move.start - next.start;
          }

          if (revertedMove) {
            operations.set(i, next);
            operations.remove(nextIndex);
            final TextOperations owner = (TextOperations) host;
            if (!owner.recyclingDisabled) {
              move.payload = null;
              owner.operationPool.release(move);
            }
            break;
          }

          // Shift the move's endpoints down past the removed items; a backward move uses strict
          // comparisons and a forward one inclusive ones.
          if (moveIsBackwards) {
            if (extraRemove != null) {
              if (move.start > extraRemove.start) {
                move.start -= extraRemove.count;
              }
              if (move.count > extraRemove.start) {
                move.count -= extraRemove.count;
              }
            }
            if (move.start > next.start) {
              move.start -= next.count;
            }
            if (move.count > next.start) {
              move.count -= next.count;
            }
          } else {
            if (extraRemove != null) {
              if (move.start >= extraRemove.start) {
                move.start -= extraRemove.count;
              }
              if (move.count >= extraRemove.start) {
                move.count -= extraRemove.count;
              }
            }
            if (move.start >= next.start) {
              move.start -= next.count;
            }
            if (move.count >= next.start) {
              move.count -= next.count;
            }
          }

          operations.set(i, next);
          // A move whose endpoints became equal does nothing, so it is dropped.
          if (move.start != move.count) {
            operations.set(nextIndex, move);
          } else {
            operations.remove(nextIndex);
          }
          if (extraRemove != null) {
            // extraRemove goes first because it lies above next's range, so running it first
            // leaves next's positions unchanged.
            operations.add(i, extraRemove);
          }
          break;
        }
        case 4: {
          TextOperations.Operation updateBefore = null;
          // Same target and source handling as for removals, except that updates shift no
          // positions: the moved item's share of an update is split off with the same payload
          // instead of being deleted.
          if (move.count < next.start) {
            next.start--;
          } else if (move.count < next.start + next.count) {
            next.count--;
            updateBefore = ((TextOperations) host).obtainOperation(4, move.start, 1, next.payload);
          }

          TextOperations.Operation updateAfter = null;
          if (move.start <= next.start) {
            next.start++;
          } else if (move.start < next.start + next.count) {
            final int remaining = next.start + next.count - move.start;
            updateAfter = ((TextOperations) host).obtainOperation(4, move.start + 1, remaining, next.payload);
            next.count -= remaining;
          }

          // Final order is updateAfter, updateBefore, next, then move. An update left with no
          // items is removed and recycled.
          operations.set(nextIndex, move);
          if (next.count > 0) {
            operations.set(i, next);
          } else {
            operations.remove(i);
            final TextOperations owner = (TextOperations) host;
            if (!owner.recyclingDisabled) {
              next.payload = null;
              owner.operationPool.release(next);
            }
          }
          if (updateBefore != null) {
            operations.add(i, updateBefore);
          }
          if (updateAfter != null) {
            operations.add(i, updateAfter);
          }
          break;
        }
        default:
          break;
      }
    }
  }
}
