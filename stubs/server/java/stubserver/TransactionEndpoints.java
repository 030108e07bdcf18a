/*
 * Part of the stand-in API server (see StubServer): the endpoints of the transactions, payments, orders (jobs E).
 */
package stubserver;

class TransactionEndpoints {

    static void register() {
    }
}
