/*
 * A database transaction that row operations join (see IDBTable and
 * IFTRequest.CreateATransaction).
 */
package COM.AldeNo.Interfaces;

public interface IDBTrans
{
}
